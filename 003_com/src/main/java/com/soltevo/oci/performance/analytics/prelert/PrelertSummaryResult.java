/*
 * Carries one anomaly summary as an immutable, serializable value: an id, an object id and type,
 * an anomaly score, and the start and end timestamps of the anomaly. Every field is final and
 * there are no setters, so a result cannot change after it is built.
 */
package com.soltevo.oci.performance.analytics.prelert;

import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;

public class PrelertSummaryResult implements Serializable {

	private static final long serialVersionUID  = 7528866002303658954L;
	/**
	 * Boxed, so the public constructor can take null for either id, which the primitive timestamps
	 * cannot hold.
	 */
	private final Long   id;
	private final Long   objid;
	private final ObjectType objectType;
	private final double anomalyScore;
	
	private final long anomalyTimestampStart;
	private final long anomalyTimestampEnd;
	
	public PrelertSummaryResult(Long id, Long objid, ObjectType objectType,double anomalyScore, long anomalyTimestampStart, long anomalyTimestampEnd) {
		this.id = id;
		this.objid = objid;
		this.objectType = objectType;
		this.anomalyScore = anomalyScore;
		this.anomalyTimestampStart = anomalyTimestampStart;
		this.anomalyTimestampEnd = anomalyTimestampEnd;
	}
	
	/**
	 * Fills the fields with markers instead of data: -1 for both ids and both timestamps, a null
	 * type and a zero score.
	 */
	private PrelertSummaryResult() {
		this.id = -1L;
		this.objid = -1L;
		this.objectType = null;
		this.anomalyScore = 0.0;
		this.anomalyTimestampStart = -1;
		this.anomalyTimestampEnd = -1;
	}

	public Long getId() { return id; }
	public Long getObjid() { return objid; }
	public ObjectType getObjectType() { return objectType; }
	public double getAnomalyScore() { return anomalyScore; }
	public long getAnomalyTimestampStart() { return anomalyTimestampStart; }
	public long getAnomalyTimestampEnd() { return anomalyTimestampEnd; }

	@Override
	public String toString() {
		return "PrelertSummaryResult{" +
				"id=" + id +
				", objid=" + objid +
				", objectType='" + objectType + '\'' +
				", anomalyScore=" + anomalyScore +
				", anomalyTimestampStart=" + anomalyTimestampStart +
				", anomalyTimestampEnd=" + anomalyTimestampEnd +
				'}';
	}
}
