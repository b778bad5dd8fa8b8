/*
 * Holds one LUN-related row as fourteen values that arrive already as strings, capacities and the
 * LUN number included, and writes them into a tabular model keyed by COLUMN_NAMES. The constructor
 * stores each argument unchanged and, unlike the storage-based objects, registers no ids through
 * addIdWithVulnerablity. getNumberOfValues and getColumnNames both come from the same array, so
 * the column count and the keys cannot drift apart.
 */
package com.seldania.sanscreen.plugins.vulnerabilities.dataobjects;

import com.seldania.sanscreen.client.view.tabular.TabularDataModelImpl;

public class BigLunNumbers extends VulnerabilityObject {
    private static final long serialVersionUID = 1L;
    /**
     * Fourteen entries whose order matches both the constructor parameters and the writes in
     * addToTabularDataModel.
     */
    public static final String[] COLUMN_NAMES = {"TechnologyType", "Storage", "Volume", "VolumeId", "Capacity", "RawCapacity", "StoragePort", "LUN", "Status", "Host", "HostInitiator", "StorageTarget", "ProtocolController", "HostOS"};
    private String technologyType;
    private String storageName;
    private String volumeName;
    private String volumeId;
    private String capacity;
    private String rawCapacity;
    private String storagePort;
    private String lun;
    private String status;
    private String hostName;
    private String hostInitiator;
    private String storageTarget;
    private String protocolController;
    private String hostOs;


    /**
     * Every parameter is a String, so two arguments passed in swapped positions still compile and
     * land in the wrong column; keep call sites in COLUMN_NAMES order.
     */
    public BigLunNumbers(String technologyType, String storageName, String volumeName, String volumeId, String capacity, String rawCapacity, String storagePort, String lun, String status, String hostName, String hostInitiator, String storageTarget, String protocolController, String hostOs) {
        this.technologyType = technologyType;
        this.storageName = storageName;
        this.volumeName = volumeName;
        this.volumeId = volumeId;
        this.capacity = capacity;
        this.rawCapacity = rawCapacity;
        this.storagePort = storagePort;
        this.lun = lun;
        this.status = status;
        this.hostName = hostName;
        this.hostInitiator = hostInitiator;
        this.storageTarget = storageTarget;
        this.protocolController = protocolController;
        this.hostOs = hostOs;

    }

    @Override
    public int getNumberOfValues() {
        return COLUMN_NAMES.length;
    }

    @Override
    public void addToTabularDataModel(int row, TabularDataModelImpl dataModel) {
        // i walks COLUMN_NAMES from 0 to 13; the final write uses i without ++ since index 13 is
        // the last column.
        int i = 0;
        dataModel.setValueAt(row, COLUMN_NAMES[i++], technologyType);
        dataModel.setValueAt(row, COLUMN_NAMES[i++], storageName);
        dataModel.setValueAt(row, COLUMN_NAMES[i++], volumeName);
        dataModel.setValueAt(row, COLUMN_NAMES[i++], volumeId);
        dataModel.setValueAt(row, COLUMN_NAMES[i++], capacity);
        dataModel.setValueAt(row, COLUMN_NAMES[i++], rawCapacity);
        dataModel.setValueAt(row, COLUMN_NAMES[i++], storagePort);
        dataModel.setValueAt(row, COLUMN_NAMES[i++], lun);
        dataModel.setValueAt(row, COLUMN_NAMES[i++], status);
        dataModel.setValueAt(row, COLUMN_NAMES[i++], hostName);
        dataModel.setValueAt(row, COLUMN_NAMES[i++], hostInitiator);
        dataModel.setValueAt(row, COLUMN_NAMES[i++], storageTarget);
        dataModel.setValueAt(row, COLUMN_NAMES[i++], protocolController);
        dataModel.setValueAt(row, COLUMN_NAMES[i], hostOs);
    }

    @Override
    public String[] getColumnNames() {
        return COLUMN_NAMES;
    }

}
