/*
 * Turns the rows of a storage-disk-get-iter response, delivered as SAX events, into ZapiDisk
 * records on the parent cluster, together with each disk's path entries and shared-aggregate
 * entries. The constructor names the attributes to fetch, update() copies the per-disk fields, and
 * endElement adds a path or share entry whenever one of those nested elements closes. All three
 * write to the one disk held in workingDisk. getOrCreateWorkingDisk creates that disk on first use
 * and endElement clears it when storage-disk-info closes, so the nested entries and the main
 * fields of one record land on the same object.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDisk;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDiskPathInfo;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDiskShareInfo;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

public class DiskBuilder extends ZapiIterBase<ZapiCluster> {

    // zapi commands
    public static final String STORAGE_DISK_GET_ITER = "storage-disk-get-iter";

    // xpaths
    public static final String DISK_UID = "disk-uid";
    public static final String DISK_NAME = "disk-name";
    public static final String DISK_TYPE = "disk-type";

    public static final String SHELF = "shelf";
    public static final String SHELF_BAY = "shelf-bay";
    public static final String VENDOR = "vendor";
    public static final String MODEL = "model";
    public static final String SERIAL_NUMBER = "serial-number";

    public static final String RPM = "rpm";
    public static final String BYTES_PER_SECTOR = "bytes-per-sector";
    public static final String CAPACITY_SECTORS = "capacity-sectors";

    public static final String IS_FAILED = "is-failed";
    public static final String OWNER_NODE_NAME = "owner-node-name";

    public static final String CONTAINER_TYPE = "container-type";
    public static final String EFFECTIVE_DISK_TYPE = "effective-disk-type";
    public static final String POSITION = "position";

    public static final String AGGR_NAME = "aggregate-name";
    public static final String PLEX_NAME = "plex-name";
    public static final String RAID_GROUP_NAME = "raid-group-name";

    public static final String STORAGE_POOL = "storage-pool";

    // processing per-disk stuff
    private ZapiDisk workingDisk;


    /**
     * Asks for each attribute group under its path below storage-disk-info, with the page size
     * taken from the client's iterator maximum. The paths read later are these same paths relative
     * to storage-disk-info. disk-type is requested both at the top level and inside
     * disk-inventory-info, so update() can fall back from one to the other.
     */
    DiskBuilder(ZapiCluster zapiCluster, ZapiClient zapiClient) {
        super(zapiCluster, zapiClient,
                RequestBuilder.requestBuilder(STORAGE_DISK_GET_ITER, zapiClient.getIteratorMaxRecords())
                        .desiredAttrs("storage-disk-info", DISK_NAME, DISK_TYPE, DISK_UID)
                        .desiredAttrs("storage-disk-info.disk-inventory-info", SHELF, SHELF_BAY, VENDOR, MODEL, SERIAL_NUMBER, DISK_TYPE, RPM, BYTES_PER_SECTOR, CAPACITY_SECTORS)
                        .desiredAttrs("storage-disk-info.disk-ownership-info", IS_FAILED, OWNER_NODE_NAME)
                        .desiredAttrs("storage-disk-info.disk-raid-info", CONTAINER_TYPE, EFFECTIVE_DISK_TYPE, POSITION)
                        .desiredAttrs("storage-disk-info.disk-raid-info.disk-aggregate-info", AGGR_NAME, PLEX_NAME, RAID_GROUP_NAME)
                        .desiredAttrs("storage-disk-info.disk-inventory-info.storage-sed-info", "is-sed")
                        .desiredAttrs("storage-disk-info.disk-raid-info.disk-shared-info", STORAGE_POOL)
                        .desiredAttrs("storage-disk-info.disk-raid-info.disk-shared-info.aggregate-list.shared-aggregate-info", AGGR_NAME)
                        .desiredAttrs("storage-disk-info.disk-paths.disk-path-info", "array-name", "disk-port", "disk-port-name", "disk-uuid", "initiator-port", "initiator-side-switch-port", "lun-number", "lun-path-use-state", "node", "target-side-switch-port", "target-wwpn", "tpgn")
        );
    }

    /**
     * This constructor is meant for subclasses with customized {@link RequestBuilder} requests.
     */
    protected DiskBuilder(ZapiCluster cluster, ZapiClient client, RequestBuilder requestBuilder) {
        super(cluster, client, requestBuilder);
    }

    @Override
    void update() {
        // Reuses a disk that a path or share handler already created in this record instead of
        // making a second one.
        ZapiDisk disk = getOrCreateWorkingDisk();

        disk.setUid(getVal(DISK_UID));
        disk.setDiskName(getVal(DISK_NAME));
        disk.setType(getVal(DISK_TYPE));
        // When the top-level disk-type is null or empty, the inventory-level value is used
        // instead.
        if (StringUtils.isEmpty(disk.getType())){
            disk.setType(getVal("disk-inventory-info.disk-type"));
        }

        disk.setShelf(getVal("disk-inventory-info." + SHELF));
        disk.setBay(getVal("disk-inventory-info." + SHELF_BAY));
        disk.setVendor(getVal("disk-inventory-info." + VENDOR));
        disk.setModel(getVal("disk-inventory-info." + MODEL));

        String rawSerial = getVal("disk-inventory-info." + SERIAL_NUMBER);
        // Trims the serial and maps an empty or missing one to null, e.g. " X1 " becomes "X1" and
        // "" becomes null.
        String serial = StringUtils.isNotEmpty(rawSerial) ? rawSerial.trim() : null;
        disk.setSerialNum(serial);

        // Rpm, sector size and sector count arrive as text and are parsed to longs with
        // ParseUtils.
        disk.setRpm(ParseUtils.parseLong(getVal("disk-inventory-info." + RPM)));
        disk.setBytesPerSector(ParseUtils.parseLong(getVal("disk-inventory-info." + BYTES_PER_SECTOR)));
        disk.setCapacitySectors(ParseUtils.parseLong(getVal("disk-inventory-info." + CAPACITY_SECTORS)));

        disk.setFailed(ParseUtils.parseBoolean(getVal("disk-ownership-info." + IS_FAILED)));
        disk.setOwnerNodeName(getVal("disk-ownership-info." + OWNER_NODE_NAME));

        disk.setContainerType(getVal("disk-raid-info." + CONTAINER_TYPE));
        disk.setEffectiveDiskType(getVal("disk-raid-info." + EFFECTIVE_DISK_TYPE));
        disk.setPosition(getVal("disk-raid-info." + POSITION));

        disk.setAggregateName(getVal("disk-raid-info.disk-aggregate-info." + AGGR_NAME));
        disk.setPlexName(getVal("disk-raid-info.disk-aggregate-info." + PLEX_NAME));
        disk.setRaidGroupName(getVal("disk-raid-info.disk-aggregate-info." + RAID_GROUP_NAME));
        // The encryption flag comes from is-sed under storage-sed-info, which the constructor
        // requests as its own group.
        disk.setEncrypted(ParseUtils.parseBoolean(getVal("disk-inventory-info.storage-sed-info.is-sed")));
        disk.setStoragePool(getVal("disk-raid-info.disk-shared-info." + STORAGE_POOL));
        parent.getDisks().addUnique(disk);
    }

    /**
     * Called for each closing disk-path-info tag, so a disk with three paths gets three path
     * entries. Each entry reads the path values current at that tag and is attached to the working
     * disk, which is created if none exists yet for this record.
     */
    private void endDiskPathInfo() {
        ZapiDisk disk = getOrCreateWorkingDisk();

        ZapiDiskPathInfo pathInfo = disk.newPathInfo();
        pathInfo.setArrayName(getVal("disk-paths.disk-path-info.array-name"));
        pathInfo.setDiskPort(getVal("disk-paths.disk-path-info.disk-port"));
        pathInfo.setDiskPortName(getVal("disk-paths.disk-path-info.disk-port-name"));
        pathInfo.setDiskUuid(getVal("disk-paths.disk-path-info.disk-uuid"));
        pathInfo.setInitiatorPortName(getVal("disk-paths.disk-path-info.initiator-port"));
        pathInfo.setInitiatorSideSwitchPort(getVal("disk-paths.disk-path-info.initiator-side-switch-port"));
        // Only the LUN number and target port group number are parsed to longs; the other path
        // values stay strings.
        pathInfo.setLun(ParseUtils.parseLong(getVal("disk-paths.disk-path-info.lun-number")));
        pathInfo.setLunPathUseState(getVal("disk-paths.disk-path-info.lun-path-use-state"));
        pathInfo.setNode(getVal("disk-paths.disk-path-info.node"));
        pathInfo.setTargetSideSwitchPort(getVal("disk-paths.disk-path-info.target-side-switch-port"));
        pathInfo.setTargetWwpn(getVal("disk-paths.disk-path-info.target-wwpn"));
        pathInfo.setTargetPortGroupNum(ParseUtils.parseLong(getVal("disk-paths.disk-path-info.tpgn")));

        disk.addPathInfo(pathInfo);

    }

    /**
     * Called for each closing shared-aggregate-info tag, adding one share entry per sharing
     * aggregate, named from the aggregate-name inside that element.
     */
    private void endDiskShareInfo() {
        ZapiDisk disk = getOrCreateWorkingDisk();

        ZapiDiskShareInfo shareInfo = disk.newShareInfo();
        shareInfo.setAggregate(getVal("disk-raid-info.disk-shared-info.aggregate-list.shared-aggregate-info.aggregate-name"));

        disk.addShareInfo(shareInfo);

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The base handler runs before the switch, so it sees every closing tag, storage-disk-info
        // included, while the working disk is still set.
        super.endElement(uri, localName, qName);
        switch (qName) {
            case "disk-path-info":
                endDiskPathInfo();
                break;
            case "shared-aggregate-info":
                endDiskShareInfo();
                break;
            case "storage-disk-info":
                // Clearing here makes the next storage-disk-info record start with a new disk
                // rather than add to this one.
                workingDisk = null; // wrap-up
                break;
        }
    }

    /**
     * Protected so subclasses share the same per-record disk; creates it lazily from the parent
     * cluster.
     */
    protected ZapiDisk getOrCreateWorkingDisk() {
        if (workingDisk != null) return workingDisk;
        workingDisk = parent.newDisk();
        return workingDisk;
    }
}
