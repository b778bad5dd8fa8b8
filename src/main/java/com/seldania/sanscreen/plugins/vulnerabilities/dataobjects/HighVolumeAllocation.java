/*
 * Records, for one storage device, a count of volumes and a count of volumes with masking, and
 * writes them as a three-column row. The constructor registers the storage id through
 * addIdWithVulnerablity.
 */
package com.seldania.sanscreen.plugins.vulnerabilities.dataobjects;

import com.seldania.sanscreen.client.view.tabular.TabularDataModelImpl;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;

public class HighVolumeAllocation extends VulnerabilityObject {
    private static final long serialVersionUID = 1L;
    public static final String[] COLUMN_NAMES = {"StorageName", "NumberOfVolumes", "NumberOfVolumesWithMasking"};
    private int numberOfVolumes ;
    private int numberOfVolumesWithMasking;
    private Device storage;

    /**
     * The masking count comes first here although the columns list NumberOfVolumes first; callers
     * must follow this parameter order.
     */
    public HighVolumeAllocation(int numberOfVolumesWithMasking, int numberOfVolumes, Device storage) {
        this.numberOfVolumesWithMasking = numberOfVolumesWithMasking;
        this.numberOfVolumes = numberOfVolumes;
        this.storage = storage;
        // storage is dereferenced, so a null storage fails construction.
        addIdWithVulnerablity(storage.getId());
    }

    public int getNumberOfVolumes() {
        return numberOfVolumes;
    }

    public int getNumberOfVolumesWithMasking() {
        return numberOfVolumesWithMasking;
    }

    @Override
    public void addToTabularDataModel(int row, TabularDataModelImpl dataModel) {
        int i = 0;
        // The alias is read from the Device at render time, not captured in the constructor.
        dataModel.setValueAt(row, COLUMN_NAMES[i++], storage.getAlias());
        dataModel.setValueAt(row, COLUMN_NAMES[i++], numberOfVolumes);
        dataModel.setValueAt(row, COLUMN_NAMES[i], numberOfVolumesWithMasking);
    }

    @Override
    public String[] getColumnNames() {
        return COLUMN_NAMES;
    }

    @Override
    public int getNumberOfValues() {
        return COLUMN_NAMES.length;
    }
}
