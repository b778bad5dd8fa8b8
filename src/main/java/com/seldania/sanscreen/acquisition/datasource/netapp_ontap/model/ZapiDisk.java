/*
 * Holds one disk reported in a cluster's ZAPI XML as a child node of ZapiCluster. Its scalar
 * fields are marked @NodeAttribute, and it has two child sets, shares and paths, marked
 * @NodeChild. newShareInfo and newPathInfo build share and path entries with this disk as parent,
 * and the entries go into the sets only when passed to addShareInfo or addPathInfo. The uid is the
 * sole key: checkIntegrity requires it, getKey1 builds the key from it, and toString returns that
 * key. isVirtual reads type, getCalculatedBytes reads the two sector fields, and
 * isFromReplicationApplianceVendor reads vendor.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * Representation of a disk object in ZAPI XML. Disks are used in raid groups.
 */
public class ZapiDisk extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

    /**
     * Created together with the disk and never reassigned; passing this makes the disk the parent
     * of the share set.
     */
    @NodeChild
    private final ZapiDiskShareInfos shares = new ZapiDiskShareInfos(this);

    /**
     * Same arrangement as shares, for the disk's path entries.
     */
    @NodeChild
    private final ZapiDiskPathInfos paths = new ZapiDiskPathInfos(this);

    @NodeAttribute
    private String uid;
    @NodeAttribute
    private String diskName;
    @NodeAttribute
    private String shelf;
    @NodeAttribute
    private String bay;
    @NodeAttribute
    private String vendor;
    @NodeAttribute
    private String model;
    @NodeAttribute
    private String serialNum;
    @NodeAttribute
    private String type;
    @NodeAttribute
    private Long rpm;
    @NodeAttribute
    private Long bytesPerSector;
    @NodeAttribute
    private Long capacitySectors;
    @NodeAttribute
    private Boolean isFailed;
    @NodeAttribute
    private String ownerNodeName;
    @NodeAttribute
    private String containerType;
    @NodeAttribute
    private String effectiveDiskType;
    @NodeAttribute
    private String position;
    @NodeAttribute
    private String aggregateName;
    @NodeAttribute
    private String plexName;
    @NodeAttribute
    private String raidGroupName;
    @NodeAttribute
    private Boolean isEncrypted;
    @NodeAttribute
    private String storagePool;

    /**
     * Vendor names are held in upper case, because isFromReplicationApplianceVendor upper-cases
     * the vendor before looking it up here.
     */
    private static Set<String> REPLICATION_APPLIANCE_VENDORS = Stream.of("KASHYA").collect(Collectors.toSet());

    /**
     * Package-private, so disks are built from within this model package with their owning cluster
     * as parent; the simple class name goes to the superclass along with it.
     */
    ZapiDisk(final ZapiCluster parent) {
        super(ZapiDisk.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        checkDefined(uid, "uid");
    }

    @Override
    public String getKey1() {

        // The key is built from uid alone, so two disks of one cluster with the same uid yield the
        // same key.
        return getKey(this, uid);
    }

    @Override
    public String toString() {

        return getKey1();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {

        // Hands the current and the incoming uid to checkKeyAssign before storing, so that check
        // sees the previous key value.
        checkKeyAssign("uid", this.uid, uid);
        this.uid = uid;
    }

    public String getDiskName() {
        return this.diskName;
    }

    public void setDiskName(final String diskName) {
        this.diskName = diskName;
    }

    public String getShelf() {
        return this.shelf;
    }

    public void setShelf(final String shelf) {
        this.shelf = shelf;
    }

    public String getBay() {
        return this.bay;
    }

    public void setBay(final String bay) {
        this.bay = bay;
    }

    public String getVendor() {
        return this.vendor;
    }

    public void setVendor(final String vendor) {
        this.vendor = vendor;
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(final String model) {
        this.model = model;
    }

    public String getSerialNum() {
        return this.serialNum;
    }

    public void setSerialNum(final String serialNum) {
        this.serialNum = serialNum;
    }

    public String getType() {
        return this.type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public Long getRpm() {
        return this.rpm;
    }

    public void setRpm(final Long rpm) {
        this.rpm = rpm;
    }

    public Long getBytesPerSector() {
        return this.bytesPerSector;
    }

    public void setBytesPerSector(final Long bytesPerSector) {
        this.bytesPerSector = bytesPerSector;
    }

    public Long getCapacitySectors() {
        return this.capacitySectors;
    }

    public void setCapacitySectors(final Long capacitySectors) {
        this.capacitySectors = capacitySectors;
    }

    public Boolean getFailed() {
        return this.isFailed;
    }

    public void setFailed(final Boolean failed) {
        this.isFailed = failed;
    }

    public String getOwnerNodeName() {
        return this.ownerNodeName;
    }

    public void setOwnerNodeName(final String ownerNodeName) {
        this.ownerNodeName = ownerNodeName;
    }

    public String getContainerType() {
        return this.containerType;
    }

    public void setContainerType(final String containerType) {
        this.containerType = containerType;
    }

    public String getEffectiveDiskType() {
        return this.effectiveDiskType;
    }

    public void setEffectiveDiskType(final String effectiveDiskType) {
        this.effectiveDiskType = effectiveDiskType;
    }

    public String getPosition() {
        return this.position;
    }

    public void setPosition(final String position) {
        this.position = position;
    }

    public String getAggregateName() {
        return this.aggregateName;
    }

    public void setAggregateName(final String aggregateName) {
        this.aggregateName = aggregateName;
    }

    public String getPlexName() {
        return this.plexName;
    }

    public void setPlexName(final String plexName) {
        this.plexName = plexName;
    }

    public String getRaidGroupName() {
        return this.raidGroupName;
    }

    public void setRaidGroupName(final String raidGroupName) {
        this.raidGroupName = raidGroupName;
    }

    public Boolean getEncrypted() {
        return isEncrypted;
    }

    public void setEncrypted(Boolean encrypted) {
        isEncrypted = encrypted;
    }

    public String getStoragePool() {
        return this.storagePool;
    }

    public void setStoragePool(final String storagePool) {
        this.storagePool = storagePool;
    }

    /**
     * Returns a share entry parented to this disk that is not yet in shares; populate it and pass
     * it to addShareInfo to include it.
     */
    public ZapiDiskShareInfo newShareInfo() {
        return new ZapiDiskShareInfo(this);
    }

    public void addShareInfo(final ZapiDiskShareInfo shareInfo) {
        shares.add(shareInfo);
    }

    public ZapiDiskShareInfos getShares() {
        return shares;
    }

    /**
     * Returns a path entry that is not yet in paths; addPathInfo places it there.
     */
    public ZapiDiskPathInfo newPathInfo() {
        return new ZapiDiskPathInfo(this);
    }

    public void addPathInfo(final ZapiDiskPathInfo pathInfo) {
        paths.add(pathInfo);
    }

    public ZapiDiskPathInfos getPaths() {
        return paths;
    }

    public boolean isVirtual() {
        // Matches type against "lun" or "vmdisk" ignoring case, so "LUN" counts as virtual; a null
        // type gives false, because StringUtils.equalsIgnoreCase returns false when only one side
        // is null.
        return StringUtils.equalsIgnoreCase("lun", type) || StringUtils.equalsIgnoreCase("vmdisk", type);
    }

    public long getCalculatedBytes() {
        // Both Long values are unboxed, so a null sector count or sector size throws
        // NullPointerException, and the product is plain long arithmetic that wraps on overflow.
        // Example: 1953525168 sectors of 512 bytes give 1000204886016 bytes.
        return getCapacitySectors() * getBytesPerSector();
    }

    public boolean isFromReplicationApplianceVendor() {
        // A null or blank vendor returns false before toUpperCase is reached; otherwise case is
        // ignored, so "Kashya" matches the set entry.
        return StringUtils.isNotBlank(vendor) && REPLICATION_APPLIANCE_VENDORS.contains(vendor.toUpperCase());
    }

}
