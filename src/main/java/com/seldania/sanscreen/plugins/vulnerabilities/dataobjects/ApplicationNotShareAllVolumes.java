/*
 * Captures one volume of an application for which some hosts are listed in existPathsHosts and
 * others in notExistPathsHosts, and renders it as a table row or a text line. The constructor
 * copies name, capacity, type and id out of the Volume at once, so later changes to that Volume
 * object do not show here. It also registers the storage id and the id of each device in
 * notExistPathsHosts through addIdWithVulnerablity. addToTabularDataModel then writes nine values
 * under the COLUMN_NAMES keys, so the array and the write order must stay in step.
 */
package com.seldania.sanscreen.plugins.vulnerabilities.dataobjects;

import com.seldania.sanscreen.client.view.tabular.TabularDataModelImpl;
import com.seldania.sanscreen.plugins.vulnerabilities.VulnerabilityHelper;
import com.seldania.sanscreen.query.encoders.EncoderHelper;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;

import java.util.Collections;
import java.util.Set;

public class ApplicationNotShareAllVolumes extends VulnerabilityObject {
    private static final long serialVersionUID = 1L;
    /**
     * Position in this array decides which key each value is written under, and its length of nine
     * is what getNumberOfValues reports; a new column needs a write added at the same index.
     */
    public static final String[] COLUMN_NAMES = {"Application", "StorageName", "VolumeName", "VolumeCapacity", "VolumeId", "VolumeType", "ExistPathsHosts", "NotExistPathsHosts", "StorageVendorModel"};
    private final String applicationName;
    private final String vendorModel;
    private final String volumeName;
    private final long volumeCapacity;
    private final String volumeType;
    private final Set<Device> existPathsHosts;
    private final Set<Device> notExistPathsHosts;
    private final Device storage;
    private final Long volumeId;

    public ApplicationNotShareAllVolumes(String applicationName, Device storage, String vendorModel, Volume volume, Set<Device> existPathsHosts, Set<Device> notExistPathsHosts) {
        this.applicationName = applicationName;
        this.vendorModel = vendorModel;
        this.volumeName = volume.getName();
        this.volumeCapacity = volume.getCapacityMB();
        this.volumeType = volume.getType();
        this.volumeId = volume.getId();
        // Both sets are wrapped, not copied, so later changes the caller makes to the passed sets
        // still show through these fields. A null set makes Collections.unmodifiableSet throw.
        this.existPathsHosts = Collections.unmodifiableSet(existPathsHosts);
        this.notExistPathsHosts = Collections.unmodifiableSet(notExistPathsHosts);
        this.storage = storage;
        // Only the storage and the notExistPathsHosts devices are registered; devices in
        // existPathsHosts are not. A null storage or volume fails construction here or above.
        addIdWithVulnerablity(storage.getId());
        for(Device host : notExistPathsHosts){
            addIdWithVulnerablity(host.getId());
        }
    }


    @Override
    public void addToTabularDataModel(int row, TabularDataModelImpl dataModel) {
        // Each write post-increments i, and the last uses i without ++ because index 8 is the
        // final column.
        int i = 0;
        dataModel.setValueAt(row, COLUMN_NAMES[i++], applicationName);
        dataModel.setValueAt(row, COLUMN_NAMES[i++], storage.getAlias());
        dataModel.setValueAt(row, COLUMN_NAMES[i++], volumeName);
        // The table gets toGBFormat of the capacity while toString uses toGB; the value is held as
        // returned by getCapacityMB.
        dataModel.setValueAt(row, COLUMN_NAMES[i++], EncoderHelper.toGBFormat(volumeCapacity));
        dataModel.setValueAt(row, COLUMN_NAMES[i++], volumeId);
        dataModel.setValueAt(row, COLUMN_NAMES[i++], volumeType);
        dataModel.setValueAt(row, COLUMN_NAMES[i++], VulnerabilityHelper.getNames(existPathsHosts));
        dataModel.setValueAt(row, COLUMN_NAMES[i++], VulnerabilityHelper.getNames(notExistPathsHosts));
        dataModel.setValueAt(row, COLUMN_NAMES[i], vendorModel);
    }


    @Override
    public String toString() {
        // Unlike the table row, this text leaves out VolumeId and VolumeType.
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append("Application").append("=").append(applicationName);
        stringBuffer.append(" StorageName").append("=").append(storage.getAlias());
        stringBuffer.append(" VolumeName").append("=").append(volumeName);
        stringBuffer.append(" VolumeCapacity").append("=").append(EncoderHelper.toGB(volumeCapacity));
        stringBuffer.append(" ExistPathsHosts").append("=").append(VulnerabilityHelper.getNames(existPathsHosts));
        stringBuffer.append(" NotExistPathsHosts").append("=").append(VulnerabilityHelper.getNames(notExistPathsHosts));
        stringBuffer.append(" StorageVendorModel").append("=").append( vendorModel);
        return stringBuffer.toString();
    }

    @Override
    public String[] getColumnNames() {
        return COLUMN_NAMES;
    }

    @Override
    public int getNumberOfValues() {
        return COLUMN_NAMES.length;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getVendorModel() {
        return vendorModel;
    }

    public String getVolumeName() {
        return volumeName;
    }

    public long getVolumeCapacity() {
        return volumeCapacity;
    }

    public String getVolumeType() {
        return volumeType;
    }

    public Set<Device> getExistPathsHosts() {
        return existPathsHosts;
    }

    public Set<Device> getNotExistPathsHosts() {
        return notExistPathsHosts;
    }

    public Device getStorage() {
        return storage;
    }

    public Long getVolumeId() {
        return volumeId;
    }
}
