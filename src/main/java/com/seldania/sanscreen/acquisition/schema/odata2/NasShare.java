/*
 * Models a NAS share seen from a virtual center, written as an "HV_NasShare" element under a
 * VirtualizationRoot. Its identity is a NasShareKey of virtual center IP, filer IP and share path,
 * which the constructor requires to be non-null; the matching accessors read from that key, so
 * these values cannot change. Filer name and capacity can be set after construction. Marshalling
 * normalizes the share path according to the share type and writes the key's string form as OID.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class NasShare extends XMLNode<VirtualizationRoot> {

    private final NasShareKey key;

    private String filerName;
    private int capacity;

    private final Type type;
    
    public NasShare(VirtualizationRoot parent, String vCenterIpAddress, String filerIp, String sharePath, Type type) throws SchemaException {
        super(parent, "HV_NasShare");
        // Checking here reports a SchemaException before the key's requireNonNull calls could
        // throw NullPointerException.
        if (vCenterIpAddress == null || filerIp == null || sharePath == null) {
            throw new SchemaException("virtualCenterIp and filerIp and sharePath must not be null");
        }
        // The type is not validated, but marshalling calls toString on it, so it must be set
        // before the node is written.
        this.type = type;
        key = new NasShareKey(vCenterIpAddress, filerIp, sharePath);

    }

    public String getVirtualCenterIp() {
        return key.getVirtualCenterIp();
    }

    @Override
    public NasShareKey getKey() {
        return key;
    }

    public String getFilerName() {
        return filerName;
    }

    public void setFilerName(String filerName) {
        this.filerName = filerName;
    }

    public String getFilerIp() {
        return key.getFilerIp();
    }

    public String getSharePath() {
        return key.getSharePath();
    }
    
    
    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public Type getType() {
        return type;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "FilerName", getFilerName());
        addAttribute(writer, "FilerIp", getFilerIp());
        // CIFS paths are lower-cased and given a trailing slash, while NFS paths only get the
        // slash: "/Vol/A" becomes "/vol/a/" for CIFS and "/Vol/A/" for NFS.
        addAttribute(writer, "SharePath", NasShareUtils.normalizeNasShareName(getSharePath(),type == Type.CIFS));
        addAttribute(writer, "Capacity",getCapacity());
        addAttribute(writer, "Type", getType().toString());
        // The key joins its parts with ":" in filer IP, share path, virtual center IP order, using
        // the unnormalized path. This key never sets maxLength, so the full joined string is
        // written rather than a hash.
        addAttribute(writer, "OID", getKey());
    }

    /**
     * Inherits equality, hashing, ordering and string form from MultiPartKey, all driven by the
     * parts list below.
     */
    public static class NasShareKey extends MultiPartKey<NasShareKey> {

        private final String virtualCenterIp;
        private final String sharePath;
        private final String filerIp;

        public NasShareKey(String virtualCenterIp, String filerIpAddress, String sharePath){
            this.virtualCenterIp = Objects.requireNonNull(virtualCenterIp);
            this.sharePath = Objects.requireNonNull(sharePath);
            this.filerIp = Objects.requireNonNull(filerIpAddress);
        }

        public String getVirtualCenterIp(){
            return virtualCenterIp;
        }

        public String getSharePath() {
            return sharePath;
        }

        public String getFilerIp() {
            return filerIp;
        }

        @Override
        protected List<Comparable> getParts() {
            // The order here, filer IP first, then share path, then virtual center IP, sets both
            // sort order and OID layout, and it differs from the constructor's argument order.
            return Arrays.asList((Comparable) filerIp, sharePath, virtualCenterIp);
        }
    }

    public enum Type {
        NFS,
        CIFS;
    }
}
