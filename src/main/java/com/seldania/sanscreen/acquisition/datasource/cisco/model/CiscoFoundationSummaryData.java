/*
 * Wraps one CiscoSwitch as foundation summary data whose single key is that switch's IP address.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

public class CiscoFoundationSummaryData implements FoundationSummaryData<String>, Serializable {

   private static final long serialVersionUID = 1715682141830829694L;

   private final CiscoSwitch ciscoSwitch;

   public CiscoFoundationSummaryData(CiscoSwitch ciscoSwitch) {
      this.ciscoSwitch = ciscoSwitch;
   }

   public CiscoSwitch getCiscoSwitch() {
      return ciscoSwitch;
   }

   @Override
   public Collection<String> getKeys() {
      // Returns an immutable one-element set; a null IP address becomes a single null key.
      return Collections.singleton(ciscoSwitch.getIpAddress());
   }
}
