/*
 * Models one IP address inside an iSCSI portal group and writes it as an XML element with OID, Ip
 * and Nic attributes. The IP is fixed at construction and combined with the owning group's key
 * into an ISCSINetworkPortalKey, whose string form becomes the OID. The NIC is the only mutable
 * field and stays null until setNIC is called.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class ISCSINetworkPortal extends XMLNode<ISCSINetworkPortalGroup> {

    private final String ip;
    private String nic;
    private final ISCSINetworkPortalKey key;

    /**
     * A null ip raises SchemaException. groupNetwork.getKey() is read here, so the group must
     * already hold its key, which ISCSINetworkPortalGroup sets in its own constructor before
     * createInitiatorPortal can be called.
     */
    ISCSINetworkPortal(ISCSINetworkPortalGroup groupNetwork, String ip) throws SchemaException {

        super(groupNetwork, "ISCSINetworkPortal");

        if (ip == null) {
            throw new SchemaException("ip  must not be null");
        }
        this.ip = ip;


        key = new ISCSINetworkPortalKey(groupNetwork.getKey(), ip);
    }

    public String getNIC() {
        return nic;
    }

    public void setNIC(String nic) {
        this.nic = nic;
    }

    public String getIP() {
        return ip;
    }

    @Override
    public ISCSINetworkPortalKey getKey() {
        return key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {

        super.marshallAttributes(writer);

        addAttribute(writer, "OID", getKey().toString());
        addAttribute(writer, "Ip", ip);
        addAttribute(writer, "Nic", nic);
    }

    /**
     * Identity of a portal is its IP plus the parent group's key. equals and hashCode use both
     * fields, while compareTo compares IPs first and falls back to the parent key's string form
     * only when the IPs tie.
     */
    public static class ISCSINetworkPortalKey implements Key<ISCSINetworkPortalKey> {
        private final String ip;
        private final Key key;

        /**
         * Only ip is checked here; key may be null, and then toString prints "null:" followed by
         * the ip.
         */
        public ISCSINetworkPortalKey(Key key, String ip) throws SchemaException {
            if (ip == null) {
                throw new SchemaException("ip  must not be null");
            }
            this.ip = ip;
            this.key = key;
        }

        @Override
        public int compareTo(ISCSINetworkPortalKey o) {

           int i = o.getIp().compareTo(getIp());
           if (i!=0) {
               return i;
           }
            return o.getKey().toString().compareTo(getKey().toString());
        }

        public String getIp() {
            return ip;
        }

        public Key getKey() {
            return key;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ISCSINetworkPortalKey that = (ISCSINetworkPortalKey) o;

            if (ip != null ? !ip.equals(that.ip) : that.ip != null) return false;
            if (key != null ? !key.equals(that.key) : that.key != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = ip != null ? ip.hashCode() : 0;
            result = 31 * result + (key != null ? key.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return key+":"+ip;
        }
    }

}
