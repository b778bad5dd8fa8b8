/*
 * Records port counts for one fabric, meaning connected ports, total ports and switches, and
 * writes them as one four-column table row. Values are set once in the constructor and only read
 * afterwards; no ids are registered for marking.
 */
package com.seldania.sanscreen.plugins.vulnerabilities.dataobjects;

import com.seldania.sanscreen.client.view.tabular.TabularDataModelImpl;

public class FabricPortUtilization extends VulnerabilityObject {
    private static final long serialVersionUID = 1L;
    /**
     * Write order in addToTabularDataModel follows this array index by index, ending at index 3.
     */
    public static final String[] COLUMN_NAMES = {"Fabric", "NumberOfConnectedPorts", "NumberOfPorts", "NumberOfSwitches"};
    private String fabric;
    private int numberOfConnectedPorts;
    private int numberOfPorts;
    private int numberOfSwitches;

    public FabricPortUtilization(String fabric, int numberOfConnectedPorts, int numberOfPorts, int numberOfSwitches) {
        this.fabric = fabric;
        this.numberOfConnectedPorts = numberOfConnectedPorts;
        this.numberOfPorts = numberOfPorts;
        this.numberOfSwitches = numberOfSwitches;
    }

    public String getFabric() {
        return fabric;
    }

    public int getNumberOfConnectedPorts() {
        return numberOfConnectedPorts;
    }

    public int getNumberOfPorts() {
        return numberOfPorts;
    }

    public int getNumberOfSwitches() {
        return numberOfSwitches;
    }

    @Override
    public void addToTabularDataModel(int row, TabularDataModelImpl dataModel) {
        int i = 0;
        dataModel.setValueAt(row, COLUMN_NAMES[i++], fabric);
        // The int counts are passed straight to setValueAt, so the table receives numbers rather
        // than formatted text.
        dataModel.setValueAt(row, COLUMN_NAMES[i++], numberOfConnectedPorts);
        dataModel.setValueAt(row, COLUMN_NAMES[i++], numberOfPorts);
        dataModel.setValueAt(row, COLUMN_NAMES[i], numberOfSwitches);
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
