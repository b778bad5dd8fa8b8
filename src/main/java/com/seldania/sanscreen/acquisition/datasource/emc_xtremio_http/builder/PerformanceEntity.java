/*
 * Lists the performance entity kinds, each with a display name that both getName and toString
 * return, such as "DataProtectionGroup" for DATA_PROTECTION_GROUP.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

public enum PerformanceEntity {
	CLUSTER("Cluster"),
	DATA_PROTECTION_GROUP("DataProtectionGroup"),
	INITIATOR("Initiator"),
	INITIATOR_GROUP("InitiatorGroup"),
	SNAPSHOT_GROUP("SnapshotGroup"),
	SSD("SSD"),
	TAG("Tag"),
	TARGET("Target"),
	TARGET_GROUP("TargetGroup"),
	VOLUME("Volume"),
	XENV("XEnv"),
	XMS("XMS"),
	;

	private final String name;

	private PerformanceEntity(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
