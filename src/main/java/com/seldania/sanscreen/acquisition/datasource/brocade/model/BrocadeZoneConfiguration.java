/*
 * Models a named zone configuration in a fabric that owns its zones. createAndAddZone builds a
 * zone with this configuration as parent and hands it to the zone collection's addOrGetItem,
 * returning that call's result. marshallChildren writes all zones under a Zones element after the
 * parent's children, and marshallAttributes adds the Name attribute.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class BrocadeZoneConfiguration extends XMLNode<BrocadeFabric> {

    private final Key key;
    private final BrocadeZones zones = new BrocadeZones(this);

    public String getName(){
        return key.name;
    }

    public BrocadeZones getZones() {
        return zones;
    }

    /**
     * Package-private; the name becomes the Key that identifies this configuration among its
     * fabric's configurations.
     */
    BrocadeZoneConfiguration(BrocadeFabric parent, String name) {
        super(parent, "BrocadeZoneConfiguration");
        key = new Key(name);
    }

    public BrocadeZone createAndAddZone(String name){
        return zones.addOrGetItem(new BrocadeZone(this,name));
    }

    @Override public Key getKey() {
        return key;
    }

    @Override protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        super.marshallChildren(writer, tabs);
        addAllChildrenUnderNode(writer, "Zones", zones.values(), tabs);
    }

    @Override protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "Name", getName());
    }

    /**
     * Compares by name; equals and hashCode accept a null name, while compareTo needs both names
     * non-null. Unlike the other keys here it also exposes the name through getName.
     */
    public static class Key implements com.seldania.sanscreen.acquisition.schema.Key<Key> {
        private final String name;

        public String getName() {
            return name;
        }

        @Override public String toString() {
            return name;
        }

        public Key(String name) {
            this.name = name;
        }

        @Override public int compareTo(Key o) {
            return name.compareTo(o.name);
        }

        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Key that = (Key) o;

            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            return true;
        }

        @Override public int hashCode() {
            return name != null ? name.hashCode() : 0;
        }
    }

}
