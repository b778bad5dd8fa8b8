/*
 * Represents an instance's IVR data as an XML node whose only content is its key, a set of switch
 * WWNs. The key doubles as the data: getSwitchWwns returns the key's set, and marshallAttributes
 * writes the key's string form as the IVRs attribute. BrocadeInstance creates at most one of these
 * through createAndAddIVR.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Set;

public class BrocadeIVR  extends XMLNode<BrocadeInstance> {

    /**
     * This returns the set held by the key itself. Changing the set through this reference
     * therefore also changes the key's equals, hashCode and ordering.
     */
    public Set<WWN> getSwitchWwns() {
        return key.ivrChassisWWNs;
    }

    private final Key key;


    BrocadeIVR(BrocadeInstance parent, Set<WWN> switchWwns) {
        super(parent, "BrocadeIVR");
        key = new Key(switchWwns);
    }

    @Override
    public Key getKey() {
        return key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        // The value is written through the key's toString, which is the set's own toString.
        addAttribute(writer, "IVRs", key);
    }

    public static class Key implements com.seldania.sanscreen.acquisition.schema.Key<Key>{

        private final Set<WWN> ivrChassisWWNs;

        public Key(Set<WWN> ivrChassisWWNs) {
            this.ivrChassisWWNs = ivrChassisWWNs;
        }

        @Override
        public String toString() {
            return ivrChassisWWNs.toString();
        }

        // Orders by set size first, then element by element in iteration order
        @Override
        final public int compareTo(Key o) {
            // For example, a key with two WWNs sorts before a key with three, whatever they
            // contain. With equal sizes, the first unequal pair of elements decides the order.
            if (ivrChassisWWNs.size() != o.ivrChassisWWNs.size()) {
                return ivrChassisWWNs.size() - o.ivrChassisWWNs.size();
            }
            Iterator<WWN> it1 = ivrChassisWWNs.iterator();
            Iterator<WWN> it2 = o.ivrChassisWWNs.iterator();
            while (it1.hasNext()) {
                int i = it1.next().compareTo(it2.next());
                if (i != 0) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Key key = (Key) o;

            // Equality follows Set.equals, so the order of elements does not matter here. Because
            // of the getClass check, an instance of a subclass is never equal to a Key.
            return ivrChassisWWNs != null ? ivrChassisWWNs.equals(key.ivrChassisWWNs) : key.ivrChassisWWNs == null;

        }

        @Override
        final public int hashCode() {
            return ivrChassisWWNs != null ? ivrChassisWWNs.hashCode() : 0;
        }


    }
}
