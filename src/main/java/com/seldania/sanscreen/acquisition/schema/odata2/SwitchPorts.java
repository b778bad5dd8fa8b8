/*
 * Map of a switch's ports keyed by Port.Key and iterable over its values. The String overloads
 * wrap the WWN in a Port.Key before each lookup.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

import java.util.Iterator;

public class SwitchPorts extends NodeMap<Switch, Port.Key, SwitchPort>  implements Iterable<SwitchPort> {
        SwitchPorts(Switch switchNode) {
                super(switchNode);
        }

        /**
         * find is an alias for get.
         */
        public SwitchPort get(String wwn) { return get(new Port.Key(wwn)); }
        public SwitchPort find(String wwn) { return get(wwn); }

        /**
         * A null argument gives false instead of building a key from it. The same holds for the
         * String overload below.
         */
        public boolean contains(SwitchPort p) {
                return ((p != null) && containsKey(p.getKey()));
        }

        public boolean contains(String wwn) {
                return ((wwn != null) && containsKey(new Port.Key(wwn)));
        }

        @Override
        public Iterator<SwitchPort> iterator() {
                return values().iterator();
        }

}
