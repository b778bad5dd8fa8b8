/*
 * Represents one WWPN port of a host as an XML node named WWPN, written out with its WWPN and port
 * state after the base attributes. Its key pairs the parent host's key with the WWPN string, so
 * equal WWPNs under different hosts get distinct keys. The key's text form joins the host key
 * value and the WWPN with a dot.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class IbmSvcHostWWPN extends XMLNode<IbmSvcHost> {

    final IbmSvcHost.PortState state;
    final Key key;


    IbmSvcHostWWPN(IbmSvcHost parentIbmSvcHost, String wwpn, IbmSvcHost.PortState state) {
        super(parentIbmSvcHost, "WWPN");
        this.state = state;
        this.key = new Key(parentIbmSvcHost.getKey(), wwpn);
    }

    @Override
    public Key getKey() {
        return key;
    }

    public String getHostWWPN() {
        return key.getWWPN();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + key.getKeyValue();
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "wwpn", getHostWWPN());
        addAttribute(writer, "state", state);
    }

    public static final class Key extends KeyBase implements com.seldania.sanscreen.acquisition.schema.Key<Key> {

        final IbmSvcHost.Key hostKey;
        private final String wwpn;

        public Key(IbmSvcHost.Key hostKey, String wwpn) {
            this.hostKey = hostKey;
            this.wwpn = wwpn;
        }

        public IbmSvcHost.Key getHostKey() {
            return hostKey;
        }

        public String getWWPN() {
            return wwpn;
        }

        @Override
        public String getKeyValue() {
            return hostKey.getKeyValue() + "." + wwpn;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Key that = (Key) o;

            if (hostKey != null ? !hostKey.equals(that.hostKey) : that.hostKey != null) return false;
            if (wwpn != null ? !wwpn.equals(that.wwpn) : that.wwpn != null) return false;

            return true;
        }

        @Override
        public final int hashCode() {
            int result = hostKey != null ? hostKey.hashCode() : 0;
            // Mixes the two field hashes with multiplier 29, a null field counting as 0, over the
            // same fields that equals compares.
            result = 29 * result + (wwpn != null ? wwpn.hashCode() : 0);
            return result;
        }

        @Override
        public int compareTo(Key otherKey) {
            // Sorts by WWPN first and only then by host key, so one WWPN seen on several hosts
            // sorts together. Unlike equals and hashCode, this reads wwpn and hostKey without null
            // checks, so both must be set.
            int i = wwpn.compareTo(otherKey.wwpn);
            if (i != 0) {
                return i;
            }
            return hostKey.compareTo(otherKey.hostKey);
        }
    }


}
