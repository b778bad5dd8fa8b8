package com.seldania.sanscreen.acquisition.foundation.datasource.context;

import java.util.Collection;
import java.util.Collections;

/**
 * Convenience class, used if no summary info is available.
 *
 */
@SuppressWarnings("nls")
public final class NullFoundationSummaryData implements FoundationSummaryData<String>
{

   @SuppressWarnings({"rawtypes", "unchecked"})
   @Override
   public Collection<String> getKeys()
   {
      // Returns the shared immutable empty list, so callers must not add keys to it.
      return Collections.EMPTY_LIST;
   }

}
