/*
 * Wraps a fabric root and reports its originator key as the single key. The constructor rejects a
 * null root, so getKeys can always dereference it.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource.context;

import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;

import java.util.Collection;
import java.util.Collections;

/**
 * Info on a single switch.
 *
 */
@Deprecated
@SuppressWarnings("nls")
public class DefaultSwitchFoundationSummaryData implements FoundationSummaryData<String>
{
   private final FabricRoot oDataRoot;

   public DefaultSwitchFoundationSummaryData(FabricRoot oDataRoot)
   {
      // Failing here at construction keeps getKeys and getODataRoot from later meeting a null
      // root.
      if (oDataRoot == null)
      {
         throw new IllegalArgumentException("ODataRoot must not be null");
      }
      this.oDataRoot = oDataRoot;
   }

   public FabricRoot getODataRoot()
   {
      return oDataRoot;
   }

   @Override
   public Collection<String> getKeys()
   {
      return Collections.singleton(oDataRoot.getOriginatorKey());
   }

}
