/*
 * Holds one switch, zone, fabric and port-description entry filled only through setters, and
 * writes it as a four-column row. With no explicit constructor, any field left unset stays null
 * and is written as null.
 */
package com.seldania.sanscreen.plugins.vulnerabilities.dataobjects;

import com.seldania.sanscreen.client.view.tabular.TabularDataModelImpl;

public class PortZoningNoConnectedPort extends VulnerabilityObject{
	private static final long serialVersionUID = 1L;
	/**
	 * Column order puts SwitchPortDesc last, although its field is declared second; writes follow
	 * this array.
	 */
	public static final String[] COLUMN_NAMES = {"SwitchAlias", "ZoneName", "Fabric","SwitchPortDesc"};
	private String switchAlias;
	private String switchPortDesc;
	private String zoneName;
	private String fabric;
	public void setSwitchAlias(String switchAlias) {
		this.switchAlias = switchAlias;
	}
	/**
	 * Stores into switchPortDesc, which the row writes under the SwitchPortDesc key.
	 */
	public void setSwitchPortDescription(String switchPortDescription) {
		this.switchPortDesc = switchPortDescription;
	}
	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}
	public void setFabric(String fabric) {
		this.fabric = fabric;
	}
	
	@Override
	public void addToTabularDataModel(int row, TabularDataModelImpl dataModel) {
		// i runs 0 to 3 and the last write omits ++ because index 3 is the final column.
		int i = 0;
		dataModel.setValueAt(row, COLUMN_NAMES[i++], switchAlias);
		dataModel.setValueAt(row, COLUMN_NAMES[i++], zoneName);
		dataModel.setValueAt(row, COLUMN_NAMES[i++], fabric);
		dataModel.setValueAt(row, COLUMN_NAMES[i], switchPortDesc);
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
