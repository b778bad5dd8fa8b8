/*
 * Links a Host key to a NasShare key as an XML node under VirtualizationRoot, with a read-only
 * flag. Both keys are required, and they are checked twice: in this node's constructor and again
 * in the HostToNasShareKey constructor. Marshalling writes the two referenced keys, the flag and
 * the combined key as the OID attribute.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class HostToNasShare extends XMLNode<VirtualizationRoot> {
    private final Host.HostKey hostKey;
    private final NasShare.NasShareKey nasShareKey;
    /**
     * Starts as false until setReadOnly is called, and is written as an attribute on every
     * marshal.
     */
    private boolean readOnly;
    private HostToNasShareKey key;

    public HostToNasShare(VirtualizationRoot parent, Host.HostKey hostKey, NasShare.NasShareKey nasShareKey) throws SchemaException {
        super(parent, "HV_HostToNasShare");

        // Rejects a missing key before the composite key is built; the key constructor repeats
        // this check, so the rule also holds when a HostToNasShareKey is created on its own.
        if (hostKey == null || nasShareKey == null) {
            throw new SchemaException("HostToNasShare must have HostKey and NasShareKey");
        }

        this.hostKey = hostKey;
        this.nasShareKey = nasShareKey;
        this.key = new HostToNasShareKey(hostKey, nasShareKey);
    }

    public Host.HostKey getHostKey() {
        return hostKey;
    }

    public NasShare.NasShareKey getNasShareKey() {
        return nasShareKey;
    }

    public HostToNasShareKey getKey() {
        return key;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "Host_OID", hostKey);
        addAttribute(writer, "HV_NasShare_OID", nasShareKey);
        // The primitive flag is boxed, so the attribute is always present, even when false.
        addAttribute(writer, "ReadOnly", Boolean.valueOf(readOnly));
        // OID is the composite key, which combines the host key and the share key.
        addAttribute(writer, "OID", getKey());
    }

    /**
     * Composite key in which equals and hashCode use both parts, while compareTo orders by the NAS
     * share key first and the host key second.
     */
    public static class HostToNasShareKey implements Key<HostToNasShareKey> {
        private final Host.HostKey hostKey;
        private final NasShare.NasShareKey nasShareKey;

        public HostToNasShareKey(Host.HostKey hostKey, NasShare.NasShareKey nasShareKey) throws SchemaException {

            if (hostKey == null || nasShareKey == null) {
                throw new SchemaException("HostToNasShare must have HostKey and NasShareKey");
            }

            this.hostKey = hostKey;
            this.nasShareKey = nasShareKey;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            HostToNasShareKey that = (HostToNasShareKey) o;

            // The null branches cannot be reached through the constructor, which rejects null
            // parts, but they keep equals consistent with hashCode.
            return (hostKey != null ? hostKey.equals(that.hostKey) : that.hostKey == null) &&
                    (nasShareKey != null ? nasShareKey.equals(that.nasShareKey) : that.nasShareKey == null);
        }

        @Override
        public int hashCode() {
            int result = hostKey != null ? hostKey.hashCode() : 0;
            result = 31 * result + (nasShareKey != null ? nasShareKey.hashCode() : 0);
            return result;
        }

        public Host.HostKey getHostKey() {
            return hostKey;
        }

        public NasShare.NasShareKey getNasShareKey() {
            return nasShareKey;
        }

        public int compareTo(HostToNasShareKey o) {
            // Example: two links to the same share from different hosts tie on the share key and
            // are then ordered by each host's ips string.
            int i = nasShareKey.compareTo(o.getNasShareKey());

            if (i != 0) {
                return i;
            }

            return hostKey.compareTo(o.getHostKey());
        }

        @Override
        public String toString() {
            // Renders as the host key, a colon, then the share key.
            return hostKey + ":" + nasShareKey;
        }
    }

}
