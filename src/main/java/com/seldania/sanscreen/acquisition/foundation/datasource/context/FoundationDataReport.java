/*
 * Read-only view of a foundation context that carries a data payload, its originator key and a
 * changed flag.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource.context;

import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.FoundationContext;

public interface FoundationDataReport<FSD> extends FoundationContext
{
   public FSD getData();
   public String getOriginatorKey();
   public boolean isChanged();
}
