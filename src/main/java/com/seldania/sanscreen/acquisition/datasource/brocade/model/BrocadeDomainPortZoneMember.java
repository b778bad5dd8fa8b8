/*
 * Models a zone member given as a switch domain and port number pair, with an optional WWN set
 * later. Only the pair forms the Key, so two members with the same domain and port are one entry
 * even if their WWNs differ. When a member is added through its collection, the first one added is
 * kept.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class BrocadeDomainPortZoneMember extends XMLNode<BrocadeZone> {
    private final Key key;

    /**
     * Not part of the key; it stays null until setWwn is called.
     */
    private WWN wwn;

    public int getDomain() {
        return key.domain;
    }

    public int getPortId() {
        return key.portId;
    }

    public WWN getWwn() {
        return wwn;
    }

    public void setWwn(WWN wwn) {
        this.wwn = wwn;
    }

    BrocadeDomainPortZoneMember(BrocadeZone parent, int domain, int portId) {
        super(parent, "BrocadeDomainPortZoneMember");
        this.key = new Key(domain, portId);
    }

    @Override
    public Key getKey() {
        return this.key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "Domain", getDomain());
        addAttribute(writer, "Port", getPortId());
        addAttribute(writer, "WWN", getWwn());
    }


    public static class Key implements com.seldania.sanscreen.acquisition.schema.Key<BrocadeDomainPortZoneMember.Key> {

        private final int domain;
        private final int portId;

        public Key(int domain, int portId) {
            this.domain = domain;
            this.portId = portId;
        }

        @Override
        public String toString() {
            return "Domain=" + domain + " Port=" + portId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BrocadeDomainPortZoneMember.Key key = (BrocadeDomainPortZoneMember.Key) o;

            if (domain != key.domain) return false;
            if (portId != key.portId) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // For domain 2 and port 7, the hash is 31*2+7 = 69.
            int result = domain;
            result = 31 * result + portId;
            return result;
        }

        @Override
        public int compareTo(BrocadeDomainPortZoneMember.Key o) {
            // Orders by domain, then by port. Comparing (1,5) with (1,3) gives 5-3 = 2, so (1,5)
            // sorts after (1,3).
            int c = domain - o.domain;
            return (c == 0) ? portId - o.portId : c;
        }
    }
}
