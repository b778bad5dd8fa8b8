package com.seldania.sanscreen.acquisition.foundation.datasource.context;

import java.util.Collection;

/**
 * Abstract super-type for foundation data identified by a set of foundation keys.
 *
 */
public interface FoundationSummaryData<KEY extends Comparable<? super KEY>>
{
   /**
    * The set of origination keys represented by the subtype.
    * @return a non-<code>null</code> collection of keys.
    */
   public abstract Collection<KEY> getKeys();
}
