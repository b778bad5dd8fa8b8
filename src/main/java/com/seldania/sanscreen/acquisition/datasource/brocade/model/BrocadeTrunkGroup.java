/*
 * Models a trunk group under a BrocadeSwitch as an XML node identified by an integer id. The id
 * lives in an immutable Key, which the node exposes through getKey and writes out as the Id
 * attribute after the attributes of the parent class.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class BrocadeTrunkGroup extends XMLNode<BrocadeSwitch> {

    private final Key key;

    public int getId(){
        return key.id;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "Id", getId());
    }

    public BrocadeTrunkGroup(BrocadeSwitch parent, int id) {
        super(parent, "BrocadeTrunkGroup");
        key = new Key(id);
    }

    @Override public Key getKey() {
        return key;
    }

    /**
     * Equality, hashing and ordering all use the id alone, so two trunk groups with the same id
     * count as the same key; toString gives the bare number, e.g. id 7 gives "7".
     */
    public static class Key implements com.seldania.sanscreen.acquisition.schema.Key<Key> {

        private final int id;

        public Key(int id) {
            this.id = id;
        }

        @Override public int compareTo(Key o) {
            return id - o.id;
        }

        @Override public String toString() {
            return String.valueOf(id);
        }


        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Key that = (Key) o;

            if (id != that.id) return false;
            return true;
        }

        @Override public int hashCode() {
            return id;
        }
    }
}
