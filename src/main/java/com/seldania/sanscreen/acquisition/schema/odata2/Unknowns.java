/*
 * Root-level map of Unknown devices keyed by UnknownKey. String lookups and removals wrap the WWN
 * in a new key, and iteration goes over the values.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

import java.util.Iterator;

public class Unknowns extends NodeMap<OData2Root, Unknown.UnknownKey, Unknown> implements Iterable<Unknown> {
        Unknowns(OData2Root root) {
                super(root);
        }


        public Unknown get(String wwn) {
                return get(new Unknown.UnknownKey(wwn));
        }

       public Unknown remove(String wwn) {
                return remove(new Unknown.UnknownKey(wwn));
        }

        public Unknown find(String wwn) {
                return get(wwn);
        }

        /**
         * Null gives false. Otherwise the device's own key, which is already upper-cased, is used
         * for the lookup.
         */
        public boolean contains(Unknown h) { return ((h != null) && containsKey(h.getKey())); }

        @Override
        public Iterator<Unknown> iterator() {
                return values().iterator();
        }
}
