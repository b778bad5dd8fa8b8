/*
 * Models one WWN member of an LSAN zone as an XML node whose identity is the WWN alone. It carries
 * a mutable state that BrocadeLSANZone.isValid reads. Marshalling writes the WWN and the state as
 * attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class BrocadeLSANZoneMember extends XMLNode<BrocadeLSANZone> {

    /**
     * The state is not part of the key, so changing it never changes how the member is found or
     * ordered. It stays null until setState is called.
     */
    private State state;

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public WWN getWwn() {
        return key.wwn;
    }

    private final Key key;

    BrocadeLSANZoneMember(BrocadeLSANZone parent, WWN wwn) {
        super(parent, "BrocadeLSANZoneMember");
        key = new Key(wwn);
    }

    @Override
    public Key getKey() {
        return key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "WWN", getWwn());
        addAttribute(writer, "State", getState());
    }

    public static class Key implements com.seldania.sanscreen.acquisition.schema.Key<Key>{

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

            Key that = (Key) o;

            return wwn != null ? wwn.equals(that.wwn) : that.wwn == null;

        }

        @Override
        public int hashCode() {
            return wwn != null ? wwn.hashCode() : 0;
        }

        @Override
        public int compareTo(Key o) {
            // Ordering delegates to WWN.compareTo, so wwn must be non-null here, whereas equals
            // and hashCode accept null.
            return wwn.compareTo(o.wwn);
        }

    }
    /**
     * BrocadeLSANZone.isValid acts only on EXIST, IMPORTED and INVALID; CONFIGURED and
     * INITIALIZING leave a zone's validity unchanged.
     */
    public enum State {
        EXIST,
        IMPORTED,
        CONFIGURED,
        INITIALIZING,
        INVALID
    }
}
