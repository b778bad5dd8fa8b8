/*
 * Models one route of an FC router, identified by a WWN held in an immutable Key, with a
 * destination fabric id that stays null until set. The Key's equality, hash and ordering use only
 * the WWN, so the router's route collection keeps one route per WWN. Marshalling writes the
 * inherited attributes, then WWN and DestinationFabricId.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class BrocadeFCRoute extends XMLNode<BrocadeFCRouter> {
    private final Key key;

    /**
     * Boxed, so an unknown destination can stay null.
     */
    private Integer destinationFabricId;

    public WWN getWwn() {
        return key.wwn;
    }

    public Integer getDestinationFabricId() {
        return destinationFabricId;
    }

    public void setDestinationFabricId(Integer destinationFabricId) {
        this.destinationFabricId = destinationFabricId;
    }

    BrocadeFCRoute(BrocadeFCRouter parent, WWN wwn) {
        super(parent, "BrocadeFCRoute");
        this.key = new Key(wwn);
    }

    @Override
    public Key getKey() {
        return this.key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "WWN", getWwn());
        addAttribute(writer, "DestinationFabricId", getDestinationFabricId());
    }


    /**
     * A null WWN passes equals and hashCode, but it makes toString and compareTo throw
     * NullPointerException.
     */
    public static class Key implements com.seldania.sanscreen.acquisition.schema.Key<BrocadeFCRoute.Key> {
        private final WWN wwn;

        public Key(WWN wwn) {
            this.wwn = wwn;
        }

        @Override
        public String toString() {
            return wwn.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BrocadeFCRoute.Key key = (BrocadeFCRoute.Key) o;

            if (wwn != null ? !wwn.equals(key.wwn) : key.wwn != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return wwn != null ? wwn.hashCode() : 0;
        }

        @Override
        public int compareTo(BrocadeFCRoute.Key o) {
            return wwn.compareTo(o.wwn);
        }
    }
}
