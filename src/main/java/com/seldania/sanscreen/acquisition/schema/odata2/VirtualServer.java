/*
 * Represents a hypervisor server as an HV_Server element tied to a host record and a virtual
 * center. Its identity is a Key of host key and virtual center IP, and the constructor checks
 * both. Cluster name, datacenter name and MOID are optional setters, written as attributes when
 * the element is marshalled.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

public class VirtualServer extends XMLNode<VirtualizationRoot> {
    public final static String ODATA_TYPE_NAME = "HV_ServerType";
    private final Key key;
    private String clusterName;
    private String datacenterName;
    private String moid;

    /**
     * The IP is checked before the host, so a call missing both reports the IP. Key's own
     * constructor checks nothing, so the validation for servers created here lives in this
     * constructor.
     */
    VirtualServer(final VirtualizationRoot parent, final Host.HostKey host, final String virtualCenterIP) throws SchemaException {
        super(parent, "HV_Server");

        if ((virtualCenterIP == null) || (virtualCenterIP.length() == 0)) {
            throw new SchemaException("virtualCenterIP is mandatory!");
        }
        if (host == null) {
            throw new SchemaException("host id is mandatory!");
        }
        this.key = new Key(virtualCenterIP, host);
    }

    @Override
    public Key getKey() {
        return key;
    }

    public Host.HostKey getHost() {
        return key.getHostKey();
    }

    public String getVirtualCenterIP() {
        return key.getVirtualCenterIP();
    }

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(final String clusterName) {
        this.clusterName = clusterName;
    }

    public String getDatacenterName() {
        return datacenterName;
    }

    public void setDatacenterName(String datacenterName) {
        this.datacenterName = datacenterName;
    }

    public String getMoid() {
        return moid;
    }

    public void setMoid(String moid) {
        this.moid = moid;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        // The concatenation uses Key.toString, which returns only the host key's text. The OID is
        // therefore "HV_Server:" followed by that text, with no IP in it.
        addAttribute(writer, "OID", "HV_Server:" + getKey());
        addAttribute(writer, "VirtualCenterIp", getVirtualCenterIP());
        addAttribute(writer, "ClusterName", clusterName);
        addAttribute(writer, "DataCenterName", getDatacenterName());
        addAttribute(writer, "Host_OID", getHost());
        addAttribute(writer, "MOID", moid);
    }

    public final static class Key extends MultiPartKey<Key> {
        private final String virtualCenterIP;
        private final Host.HostKey host;

        public Key(final String virtualCenterIP, final Host.HostKey host) {
            this.virtualCenterIP = virtualCenterIP;
            this.host = host;
        }

        private String getVirtualCenterIP() {
            return virtualCenterIP;
        }

        public Host.HostKey getHostKey() {
            return host;
        }

        @Override
        protected List<Comparable> getParts() {
            // The host key comes before the IP in the part list, the reverse of the constructor's
            // argument order.
            return Arrays.asList((Comparable) host, virtualCenterIP);
        }

        public String toString() {
            return host.toString();
        }
    }
}
