/*
 * The two internal volume kinds, each carrying the display text that getDescription returns.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

public enum InternalVolumeType {
	FLEX_CLONE("FlexClone"), FLEX_VOL("FlexVol");

	private String description;

	private InternalVolumeType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
