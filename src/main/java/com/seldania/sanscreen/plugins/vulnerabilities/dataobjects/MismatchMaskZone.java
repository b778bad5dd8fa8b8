/*
 * Holds one host, storage and volume combination together with two flags, an access-host string
 * and two capacities, and writes them as an eleven-column row. Instances sort through compareTo by
 * storage name, then host name, then volume name, each in descending order. No ids are registered
 * through addIdWithVulnerablity, and toString covers only part of the fields.
 */
package com.seldania.sanscreen.plugins.vulnerabilities.dataobjects;

import com.seldania.sanscreen.client.view.tabular.TabularDataModelImpl;

public class MismatchMaskZone extends VulnerabilityObject implements Comparable<MismatchMaskZone> {

    /**
     * The key "AaccessHosts" is written as spelled here; any reader of the model must use the same
     * spelling.
     */
    public static String[] COLUMN_NAMES = {
            "Host",
            "HostId",
            "Storage",
            "StorageId",
            "Volume",
            "VolumeId",
            "HostPathExist",
            "HostViolationExist",
            "AaccessHosts",
            "Capacity",
            "RawCapacity"
    };

    private static final long serialVersionUID = 1L;

    private String hostName;
    private Long hostId;
    private String storageName;
    private Long storageId;
    private String volumeName;
    private Long volumeId;
    private boolean pathExist;
    private boolean violationExist;
    private String accessHosts;
    private double capacity;
    private double rawCapacity;


    /**
     * Values are stored unchanged; capacities arrive as doubles already in whatever unit the
     * caller chose.
     */
    public MismatchMaskZone(String hostName,
                            Long hostId,
                            String storageName,
                            Long storageId,
                            String volumeName,
                            Long volumeId,
                            boolean pathExist,
                            boolean violationExist,
                            String accessHosts,
                            double capacity,
                            double rawCapacity) {
        this.hostName = hostName;
        this.hostId = hostId;
        this.storageName = storageName;
        this.storageId = storageId;
        this.volumeName = volumeName;
        this.volumeId = volumeId;
        this.pathExist = pathExist;
        this.violationExist = violationExist;
        this.accessHosts = accessHosts;
        this.capacity = capacity;
        this.rawCapacity = rawCapacity;
    }

    public String getAccessHosts() {
        return accessHosts;
    }

    public double getCapacity() {
        return capacity;
    }

    public double getRawCapacity() {
        return rawCapacity;
    }

    /**
     * Returns the fixed value 1 held in serialVersionUID.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getHostName() {
        return hostName;
    }

    public Long getHostId() {
        return hostId;
    }

    public String getStorageName() {
        return storageName;
    }

    public Long getStorageId() {
        return storageId;
    }

    public String getVolumeName() {
        return volumeName;
    }

    public Long getVolumeId() {
        return volumeId;
    }

    public boolean isPathExist() {
        return pathExist;
    }

    public boolean isViolationExist() {
        return violationExist;
    }

    @Override
    public void addToTabularDataModel(int row, TabularDataModelImpl dataModel) {
        // Indices are hard-coded 0 to 10, so reordering COLUMN_NAMES changes which key each value
        // lands under.
        dataModel.setValueAt(row, COLUMN_NAMES[0], hostName);
        dataModel.setValueAt(row, COLUMN_NAMES[1], hostId);
        dataModel.setValueAt(row, COLUMN_NAMES[2], storageName);
        dataModel.setValueAt(row, COLUMN_NAMES[3], storageId);
        dataModel.setValueAt(row, COLUMN_NAMES[4], volumeName);
        dataModel.setValueAt(row, COLUMN_NAMES[5], volumeId);
        dataModel.setValueAt(row, COLUMN_NAMES[6], pathExist);
        dataModel.setValueAt(row, COLUMN_NAMES[7], violationExist);
        dataModel.setValueAt(row, COLUMN_NAMES[8], accessHosts);
        // The double capacities are written unformatted, unlike the GB conversion used in
        // OrphanedVolume.
        dataModel.setValueAt(row, COLUMN_NAMES[9], capacity);
        dataModel.setValueAt(row, COLUMN_NAMES[10], rawCapacity);

    }

    @Override
    public int getNumberOfValues() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String[] getColumnNames() {
        return COLUMN_NAMES;
    }

    @Override
    public String toString() {
        // Leaves out violationExist, accessHosts and both capacities.
        return "MismatchMaskZone{" +
                "hostName='" + hostName + '\'' +
                ", hostId=" + hostId +
                ", storageName='" + storageName + '\'' +
                ", storageId=" + storageId +
                ", volumeName='" + volumeName + '\'' +
                ", volumeId=" + volumeId +
                ", pathExist=" + pathExist +
                '}';
    }

    /**
     * Each step compares the other object to this one, reversing natural order. Example:
     * this.storageName "A", o.storageName "B" gives "B".compareTo("A") > 0, so "A" sorts after
     * "B". A null name in either object throws NullPointerException.
     */
    @Override
    public int compareTo(MismatchMaskZone o) {
        int cmp = o.storageName.compareTo(this.storageName);
        if (cmp != 0)
            return cmp;
        // Reached only when storage names are equal; volume name breaks a remaining tie.
        cmp = o.hostName.compareTo(this.hostName);
        if (cmp != 0)
            return cmp;
        return o.volumeName.compareTo(this.volumeName);
    }
}
