/*
 * Models one host-to-storage path of a virtualization LUN as an HV_Path XML element. A path's
 * identity is an immutable Key built from a MOID, the owning LUN's key and a virtual center IP.
 * The Key constructor rejects any of the three when missing, so every constructed path has all of
 * them. Port WWPNs, the active flag and the transport type are optional mutable fields. They are
 * set after construction and written out as attributes by marshallAttributes.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * <HV_Path OID="1" Active="true" HostPortWWPN="54:32:10:f2:3e:b4:5b" Type="FC" StoragePortWWPN="50:06:01:68:47:e0:82:a2" HV_Lun_OID="2"/>
 */
public class VirtualPath extends XMLNode<VirtualizationRoot> {
    public final static String ODATA_TYPE_NAME="HV_PathType";
    private String hostPortWWN;
    private String storagePortWWN;
    private boolean active;
    private VirtualPathType type;
    private final Key key;

    /**
     * Package-private, so outside this package paths come from
     * VirtualizationRoot.createVirtualPath. A SchemaException from the Key constructor propagates
     * out of this constructor after the superclass constructor has already run.
     */
    VirtualPath(final VirtualizationRoot parent, final String moid, final VmLun.Key lunKey, final String virtualCenterIP) throws SchemaException {
        super(parent, "HV_Path");
        this.key = new Key(moid, lunKey, virtualCenterIP);
    }

    @Override
    public Key getKey() {
        return key;
    }

    public String getMOID() {
        return key.getMOID();
    }

    public String getVirtualCenterIP() {
        return key.getVirtualCenterIP();
    }

    public VmLun.Key getLun() {
        return key.getLunKey();
    }

    public String getHostPortWWN() {
        return hostPortWWN;
    }

    public void setHostPortWWN(String hostPortWWN) {
        this.hostPortWWN = hostPortWWN;
    }

    public String getStoragePortWWN() {
        return storagePortWWN;
    }

    public void setStoragePortWWN(String storagePortWWN) {
        this.storagePortWWN = storagePortWWN;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public VirtualPathType getType() {
        return type;
    }

    public void setType(VirtualPathType type) {
        this.type = type;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "OID", getKey().toString());
        addAttribute(writer, "HV_Lun_OID", getLun());
        // iSCSI port names are lowercased, while FC, UNKNOWN or a null type keep the case as set.
        // For example "AB:CD" is written as "ab:cd" for ISCSI but stays "AB:CD" for FC. The null
        // check keeps toLowerCase from throwing when no WWPN was set.
        addAttribute(writer, "HostPortWWPN", ((hostPortWWN != null) && (type == VirtualPathType.ISCSI))  ? hostPortWWN.toLowerCase() : hostPortWWN);
        addAttribute(writer, "StoragePortWWPN", ((storagePortWWN != null) && (type == VirtualPathType.ISCSI)) ? storagePortWWN.toLowerCase() : storagePortWWN);
        addAttribute(writer, "Active", active);
        addAttribute(writer, "Type", type);
    }

    public static enum VirtualPathType {
        ISCSI, FC, UNKNOWN;
    }

    public final static class Key extends MultiPartKey<Key> {
        private final String moid;
        private final VmLun.Key lunKey;
        private final String virtualCenterIP;

        /**
         * Rejects a null or empty moid or virtualCenterIP and a null lunKey, checked in that
         * order. When several are missing, the message names the first one.
         */
        public Key(final String moid, final VmLun.Key lunKey, final String virtualCenterIP) throws SchemaException {
            if (StringUtils.isEmpty(moid)) {
                throw new SchemaException("moid is mandatory!");
            }
            if (lunKey == null) {
                throw new SchemaException("Lun key is mandatory!");
            }
            if (StringUtils.isEmpty(virtualCenterIP)) {
                throw new SchemaException("virtualCenterIP is mandatory!");
            }

            this.moid = moid;
            this.lunKey = lunKey;
            this.virtualCenterIP = virtualCenterIP;
        }

        public VmLun.Key getLunKey() {
            return lunKey;
        }

        /**
         * Private, yet VirtualPath.getVirtualCenterIP can call it, because an enclosing class may
         * use its nested class's private members.
         */
        private String getVirtualCenterIP() {
            return virtualCenterIP;
        }

        public String getMOID() {
            return moid;
        }

        @Override
        protected List<Comparable> getParts() {
            // The cast makes Arrays.asList infer List<Comparable>. The parts come in the order
            // MOID, LUN key, virtual center IP, and the returned list is fixed-size.
            return Arrays.asList((Comparable) moid, lunKey, virtualCenterIP);
        }
    }
}
