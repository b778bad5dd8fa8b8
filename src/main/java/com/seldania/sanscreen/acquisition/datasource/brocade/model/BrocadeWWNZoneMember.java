/*
 * Models a zone member identified only by its WWN, attached to a BrocadeZone. The WWN sits in an
 * immutable Key used for identity and ordering, and marshallAttributes writes it as the WWN
 * attribute after the parent's attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class BrocadeWWNZoneMember extends XMLNode<BrocadeZone> {

    private final Key key;

    public WWN getWwn(){
        return key.wwn;
    }

    BrocadeWWNZoneMember(BrocadeZone parent, WWN wwn) {
        super(parent, "BrocadeWWNZoneMember");
        key = new Key(wwn);
    }

    @Override public Key getKey() {
        return key;
    }

    @Override protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "WWN", getWwn());
    }

    /**
     * Equality and hashing accept a null WWN, but toString and compareTo call methods on it, so
     * keys that are printed or sorted need a WWN; because WWN upper-cases its input, member keys
     * compare case-insensitively on the raw string.
     */
    public static class Key implements com.seldania.sanscreen.acquisition.schema.Key<Key> {

        private final WWN wwn;

        public Key(WWN wwn) {
            this.wwn  = wwn;
        }

        @Override public String toString() {
            return wwn.toString();
        }

        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Key that = (Key) o;

            if (wwn != null ? !wwn.equals(that.wwn) : that.wwn != null) return false;
            return true;
        }

        @Override public int hashCode() {
            return wwn != null ? wwn.hashCode() : 0;
        }

        @Override public int compareTo(Key o) {
            return wwn.compareTo(o.wwn);
        }
    }
}
