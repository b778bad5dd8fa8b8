/*
 * Models an iSCSI network portal on a storage target. It adds a listening port to the group and IP
 * it inherits, and marshals the port as a ListeningPort attribute after the superclass attributes.
 * Its key combines the portal group's key, the IP and the port, so two portals with the same IP in
 * one group but different ports get distinct keys.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

public class ISCSITargetNetworkPortal extends ISCSINetworkPortal {
    private final int listeningPort;
    /**
     * Standard iSCSI target port, 3260, available to callers; the constructor stores whatever port
     * it is given.
     */
    public final static int defaultPort = 3260;

    private final ISCSITargetNetworkPortalKey key;

    ISCSITargetNetworkPortal(ISCSINetworkPortalGroup groupNetwork, String ip, int port) throws SchemaException {
        super(groupNetwork, ip);
        listeningPort = port;
        // Building the key throws SchemaException for a null IP or a port of zero or less, which
        // aborts construction of the portal.
        key = new ISCSITargetNetworkPortalKey(groupNetwork.getKey(), ip, port);
    }

    public int getListeningPort() {
        return listeningPort;
    }
    @Override
    public ISCSITargetNetworkPortalKey getKey() {
        return key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "ListeningPort", listeningPort);
    }

    public static class ISCSITargetNetworkPortalKey extends ISCSINetworkPortalKey {
        /**
         * Stays 0 when the two-argument constructor is used, since only the three-argument one
         * sets and checks the port.
         */
        private int port = 0;

        public ISCSITargetNetworkPortalKey(Key portalGroupKey, String ip, int port)throws SchemaException {
            super(portalGroupKey, ip);
            if (ip == null || port <=0) {
                throw new SchemaException("ip  must not be null");
            }
            this.port = port;
        }

        public ISCSITargetNetworkPortalKey(Key key, String ip) throws SchemaException {
            super(key, ip);
        }

        /**
         * Orders by IP, then by the string form of the inherited key, then by port, with each
         * comparison taking the other key as the left operand.
         */
        public int compareTo(ISCSITargetNetworkPortalKey o) {
            int i = o.getIp().compareTo(getIp());
            if (i!= 0 )
                return i;
            i = o.getKey().toString().compareTo(getKey().toString());
            if (i != 0)
                return i;
            return o.getPort() - getPort();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            ISCSITargetNetworkPortalKey that = (ISCSITargetNetworkPortalKey) o;

            // The port is compared on top of the inherited equality, matching hashCode, which
            // mixes the port into the superclass hash.
            if (port != that.port) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + port;
            return result;
        }

        public int getPort() {
            return port;
        }

        @Override
        public String toString() {
            // Appends a colon and the port, so a base form X with port 3260 gives X:3260.
            return super.toString() + ":" + port;
        }
    }
}
