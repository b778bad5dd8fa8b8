/*
 * Map of an unknown device's ports keyed by Port.Key. String overloads wrap the WWN in a key for
 * lookup and removal, and iteration runs over the map values.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

import java.util.Iterator;

public class UnknownPorts extends NodeMap<Unknown, Port.Key, UnknownPort>  implements Iterable<UnknownPort> {
        UnknownPorts(Unknown parent) {
                super(parent);
        }
        public UnknownPort get(String wwn) { return get(new Port.Key(wwn)); }
        /**
         * Removal also goes through a Port.Key built from the string. SwitchPorts offers no such
         * String overload.
         */
        public UnknownPort remove(String wwn) { return remove(new Port.Key(wwn)); }
        public UnknownPort find(String wwn) { return get(wwn); }

        /**
         * A null port gives false rather than an exception from reading its key.
         */
        public boolean contains(UnknownPort p) {
                return ((p != null) && containsKey(p.getKey()));
        }

        /**
         * A null WWN gives false before any Port.Key is built.
         */
        public boolean contains(String wwn) {
                return ((wwn != null) && this.containsKey(new Port.Key(wwn)));
        }

        @Override
        public Iterator<UnknownPort> iterator() {
                return values().iterator();
        }
}
