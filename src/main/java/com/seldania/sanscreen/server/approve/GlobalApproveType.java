/*
 * Names the five global approve kinds with display labels; the constant names also serve as
 * GlobalApproveRepository setting-name prefixes.
 */
package com.seldania.sanscreen.server.approve;

public enum GlobalApproveType {
	STORAGE("Global Storage"), TAPE("Global Tape"), CAPACITY("Global Capacity"), VOLUME_TYPE(
			"Global Volume Type"), BACKEND_VOLUME("Global Backend Volume");
	
	private String displayName;

	GlobalApproveType(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
