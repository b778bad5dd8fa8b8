/*
 * Holds an id and a last-reported time with no setters. The no-argument constructor leaves both
 * values at zero.
 */
package com.seldania.sanscreen.acquisition.domain;

public class AcquisitionUnitLastReported {

	private long auId;
	private long lastReportedTime;

	public AcquisitionUnitLastReported() {
	}

	public AcquisitionUnitLastReported(long auId, long lastReportedTime) {
		this.auId = auId;
		this.lastReportedTime = lastReportedTime;
	}

	public long getAuId() {
		return this.auId;
	}

	public long getLastReportedTime() {
		return this.lastReportedTime;
	}
}
