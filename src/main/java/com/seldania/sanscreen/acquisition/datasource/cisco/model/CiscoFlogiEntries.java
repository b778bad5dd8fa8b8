/*
 * Holds the FLOGI entries of one CiscoIf, each keyed by the Integer and Long pair that the entry
 * supplies.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet2;

public class CiscoFlogiEntries extends NodeSet2<CiscoFlogiEntry, CiscoIf, Integer, Long> {

   public CiscoFlogiEntries(CiscoIf parent) {
      super(parent);
   }

}
