/*
 * Models a LUN seen by a hypervisor as an HV_Lun element, keyed by MOID and management IP, both of
 * which the constructor requires. The datastore and host references, LUN number, policy, disk
 * name, TID and volume UUID are optional values set afterwards. All of them are written as
 * attributes. VirtualizationRootImpl.checkIntegrity reads getKey and getDataStore to match LUNs
 * against paths and datastores.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class VmLun extends XMLNode<VirtualizationRoot> {
    public static final String ODATA_TYPE_NAME = "HV_LunType";
    private final Key key;
    /**
     * May stay null, in which case the integrity check skips the datastore lookup for this LUN. A
     * non-null key must name an existing datastore.
     */
    private DataStore.DataStoreKey dataStoreKey;
    private Host.HostKey hostKey;
    /**
     * A primitive int, so it is written as 0 when setNumber is never called.
     */
    private int number;
    private String policy;
    private String diskName;
    private String tid;
    private String volumeUuid;

    /**
     * StringUtils.isEmpty treats both null and "" as missing. The moid is checked first, so when
     * both are missing the message names it.
     */
    VmLun(final VirtualizationRoot parent, final String moid, final String managementIp) throws SchemaException {
        super(parent, "HV_Lun");

        if (StringUtils.isEmpty(moid)) {
            throw new SchemaException("moid is mandatory!");
        }
        if (StringUtils.isEmpty(managementIp)) {
            throw new SchemaException("management IP is mandatory!");
        }
        this.key = new Key(moid, managementIp);
    }

    @Override
    public Key getKey() {
        return key;
    }

    public String getMOID() {
        return key.getMOID();
    }

    public String getManagementIp() {
        return key.getManagementIp();
    }

    public DataStore.DataStoreKey getDataStore() {
        return dataStoreKey;
    }

    public void setDataStore(final DataStore.DataStoreKey dataStoreKey) {
        this.dataStoreKey = dataStoreKey;
    }

    public Host.HostKey getHost() {
        return hostKey;
    }

    public void setHost(final Host.HostKey hostKey) {
        this.hostKey = hostKey;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(final String policy) {
        this.policy = policy;
    }

    public String getDiskName() {
        return diskName;
    }

    public void setDiskName(String diskName) {
        this.diskName = diskName;
    }

    public String getTID() {
        return tid;
    }

    public void setTID(String tid) {
        this.tid = tid;
    }

    public String getVolumeUuid() {
        return volumeUuid;
    }

    public void setVolumeUuid(String volumeUuid) {
        this.volumeUuid = volumeUuid;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);

        addAttribute(writer, "OID", getKey().toString());
        addAttribute(writer, "Number", number);
        addAttribute(writer, "Policy", policy);
        addAttribute(writer, "HV_DataStore_OID", dataStoreKey);
        addAttribute(writer, "Host_OID", hostKey);
        addAttribute(writer, "DiskName", diskName);
        addAttribute(writer, "TID", getTID());
        addAttribute(writer, "VolumeUuid", volumeUuid);
    }

    public static class Key extends MultiPartKey<Key> {
        /**
         * Package-private final fields, readable directly within this package. Key itself does not
         * reject null or empty values; VmLun's constructor does.
         */
        final String moid;
        final String managementIp;

        public Key(final String moid, final String managementIp) {
            this.moid = moid;
            this.managementIp = managementIp;
        }

        private String getManagementIp() {
            return managementIp;
        }

        public String getMOID() {
            return moid;
        }

        @Override
        protected List<Comparable> getParts() {
            // The parts come as MOID then management IP, in a fixed-size list that the cast types
            // as List<Comparable>.
            return Arrays.asList((Comparable) moid, managementIp);
        }
    }
}
