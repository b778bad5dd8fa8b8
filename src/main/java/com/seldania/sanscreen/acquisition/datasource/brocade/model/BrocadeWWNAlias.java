/*
 * Models a named alias within a fabric that points either at a WWN or at a switch domain and port
 * index. All four values form an immutable Key; the node exposes them through getters and writes
 * each as an attribute (Name, WWN, SwitchDomain, PortIndex) after the parent's attributes. The Key
 * decides identity and ordering inside the owning collection.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class BrocadeWWNAlias extends XMLNode<BrocadeFabric> {

    private final Key key;

    public String getName(){
        return key.name;
    }

    public WWN getWwn(){
        return key.wwn;
    }

    public Integer getSwitchDomain(){
        return key.switchDomain;
    }

    public Integer getPortIndex(){
        return key.portIndex;
    }

    /**
     * The Key tolerates null in wwn, switchDomain and portIndex, so either addressing form can be
     * left empty.
     */
    BrocadeWWNAlias(BrocadeFabric parent, String name, WWN wwn, Integer switchDomain, Integer portIndex) {
        super(parent, "WWNAlias");
        key = new Key(name, wwn, switchDomain, portIndex);
    }

    @Override public Key getKey() {
        return key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "Name", getName());
        addAttribute(writer, "WWN", getWwn());
        addAttribute(writer, "SwitchDomain", getSwitchDomain());
        addAttribute(writer, "PortIndex", getPortIndex());
    }

    public static class Key implements com.seldania.sanscreen.acquisition.schema.Key<Key> {
        private final String name;
        private final WWN wwn;
        private final Integer switchDomain;
        private final Integer portIndex;

        public Key(String name, WWN wwn, Integer switchDomain, Integer portIndex) {
            this.name = name;
            this.wwn = wwn;
            this.switchDomain = switchDomain;
            this.portIndex = portIndex;
        }

        /**
         * Shows the WWN form when a WWN is set, otherwise domain and port, e.g. name "host1" with
         * domain 5 and port 12 gives "host1@5,12"; a null name appears as "null".
         */
        @Override public String toString() {
            if (wwn != null) {
                return name + "@" + wwn.toString();
            } else
                return name + "@" + switchDomain + "," + portIndex;
        }

        /*
        Aliases are equal when name&wwn&domain&index are the same
         */
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Key that = (Key) o;

            // Each field matches only an equal value or, when null, only null, so an alias with a
            // WWN never equals one whose WWN is null.
            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            if (wwn != null ? !wwn.equals(that.wwn) : that.wwn != null) return false;
            if (switchDomain != null ? !switchDomain.equals(that.switchDomain) : that.switchDomain != null)
                return false;
            if (portIndex != null ? !portIndex.equals(that.portIndex) : that.portIndex != null) return false;

            return true;
        }

        @Override public int hashCode() {
            // Combines the four fields with a multiplier of 31, using 0 for a null field, which
            // keeps it consistent with equals.
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (wwn != null ? wwn.hashCode() : 0);
            result = 31 * result + (switchDomain != null ? switchDomain.hashCode() : 0);
            result = 31 * result + (portIndex != null ? portIndex.hashCode() : 0);
            return result;
        }

        //a null is sorted before any non-null value
        private <T extends Comparable<T>> int compare(T obj1, T obj2) {
            if (obj1 == null && obj2 == null)
                return 0;
            else if (obj1 == null)
                return -1;
            else if (obj2 == null)
                return 1;
            else
                return obj1.compareTo(obj2);
        }

        @Override public int compareTo(Key o) {
            // Name decides first and is compared directly, so both names must be non-null here;
            // ties fall through to WWN, then domain, then port, with null first at each step, e.g.
            // two "host1" keys where only one has a WWN put the WWN-less one first.
            int i = name.compareTo(o.name);
            if (i != 0)
                return i;

            i = compare(wwn ,o.wwn);
            if(i != 0)
                return i;

            i = compare(switchDomain,o.switchDomain);
            if(i != 0)
                return i;

            return compare(portIndex,o.portIndex);
        }
    }
}
