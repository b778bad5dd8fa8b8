/*
 * Describes one volume by storage name, vendor, family, model, volume name and type, plus capacity
 * and last known access time, and writes it as an eight-column row. It can be built fully through
 * the constructor or empty and then filled through setters. Capacity is stored raw and converted
 * with EncoderHelper.toGB only when the row is written; the access time goes out as the raw long.
 */
package com.seldania.sanscreen.plugins.vulnerabilities.dataobjects;

import com.seldania.sanscreen.client.view.tabular.TabularDataModelImpl;
import com.seldania.sanscreen.query.encoders.EncoderHelper;

public class OrphanedVolume extends  VulnerabilityObject {

    private static final long serialVersionUID = 1L;
    public static final String[] COLUMN_NAMES = {"StorageName", "StorageVendor", "StorageFamily", "StorageModel", "Volume", "VolumeType", "Capacity", "LastKnownAccessTime"};
    private String storageName;
    private String storageVendor;
    private String storageFamily;
    private String storageModel;
    private String volume;
    private String volumeType;
    private long capacity;
    private long lastKnownAccessTime;
    /**
     * Leaves every String null and both longs 0, so a row written before any setter runs carries
     * nulls and toGB of 0.
     */
    public OrphanedVolume() {
    }

    public OrphanedVolume(String storageName, String storageVendor, String storageFamily, String storageModel, String volume, String volumeType, long capacity, long lastKnownAccessTime) {
        this.storageName = storageName;
        this.storageVendor = storageVendor;
        this.storageFamily = storageFamily;
        this.storageModel = storageModel;
        this.volume = volume;
        this.volumeType = volumeType;
        this.capacity = capacity;
        this.lastKnownAccessTime = lastKnownAccessTime;
    }


    @Override
    public int getNumberOfValues() {
        return COLUMN_NAMES.length;
    }


    /**
     * Indices 0 to 7 are hard-coded and must match COLUMN_NAMES.
     */
    @Override
    public void addToTabularDataModel(int row, TabularDataModelImpl dataModel) {
        dataModel.setValueAt(row, COLUMN_NAMES[0], storageName);
        dataModel.setValueAt(row, COLUMN_NAMES[1], storageVendor);
        dataModel.setValueAt(row, COLUMN_NAMES[2],storageFamily);
        dataModel.setValueAt(row, COLUMN_NAMES[3], storageModel);
        dataModel.setValueAt(row, COLUMN_NAMES[4], volume);
        dataModel.setValueAt(row, COLUMN_NAMES[5], volumeType);
        // Conversion happens here on every write, so getCapacity and setCapacity work in the
        // unconverted unit.
        dataModel.setValueAt(row, COLUMN_NAMES[6], EncoderHelper.toGB(capacity));
        // Written as the raw number, with no date formatting.
        dataModel.setValueAt(row, COLUMN_NAMES[7], lastKnownAccessTime);
    }


    @Override
    public String[] getColumnNames() {
        return COLUMN_NAMES;
    }

    public String getStorageName() {
        return storageName;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }

    public String getStorageVendor() {
        return storageVendor;
    }

    public void setStorageVendor(String storageVendor) {
        this.storageVendor = storageVendor;
    }

    public String getStorageFamily() {
        return storageFamily;
    }

    public void setStorageFamily(String storageFamily) {
        this.storageFamily = storageFamily;
    }

    public String getStorageModel() {
        return storageModel;
    }

    public void setStorageModel(String storageModel) {
        this.storageModel = storageModel;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getVolumeType() {
        return volumeType;
    }

    public void setVolumeType(String volumeType) {
        this.volumeType = volumeType;
    }

    public long getCapacity() {
        return capacity;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public long getLastKnownAccessTime() {
        return lastKnownAccessTime;
    }

    public void setLastKnownAccessTime(long lastKnownAccessTime) {
        this.lastKnownAccessTime = lastKnownAccessTime;
    }
}
