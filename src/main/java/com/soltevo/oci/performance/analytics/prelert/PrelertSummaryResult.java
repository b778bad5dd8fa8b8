/*
 * Carries one anomaly result as an immutable, serializable value. It holds a result id, the id and
 * type of the affected object, the anomaly score and the start and end timestamps of the anomaly
 * window. Every field is final and set once in a constructor, and the class offers only getters
 * and toString, so an instance never changes after creation.
 */
package com.soltevo.oci.performance.analytics.prelert;

import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;

public class PrelertSummaryResult implements Serializable {

	private static final long serialVersionUID = 7528866002303658954L;

    /**
     * Boxed so null can be stored, unlike the primitive score and timestamps.
     */
    private final Long id;
    private final Long objid;
    private final ObjectType objectType;
    private final double anomalyScore;
    private final long anomalyTimestampStart;
    private final long anomalyTimestampEnd;

    public PrelertSummaryResult(Long id, Long objid, ObjectType objectType,
    		double anomalyScore, long anomalyTimestampStart, long anomalyTimestampEnd) {
    	this.id = id;
        this.objid = objid;
        this.objectType = objectType;
        this.anomalyScore = anomalyScore;
        this.anomalyTimestampStart = anomalyTimestampStart;
        this.anomalyTimestampEnd = anomalyTimestampEnd;
    }

    /**
     * The final fields must be assigned in every constructor, so this one fills them with -1 ids
     * and timestamps, a 0.0 score and a null type.
     */
    private PrelertSummaryResult() {
    	// for serialization
    	id = -1L;
    	objid = -1L;
    	objectType = null;
    	anomalyScore = 0.0;
    	anomalyTimestampStart = -1L;
    	anomalyTimestampEnd = -1L;
    }

    public Long getId() {
		return id;
	}

    public Long getObjid() {
		return objid;
	}

    public ObjectType getObjectType() {
		return objectType;
	}

    public double getAnomalyScore() {
		return anomalyScore;
	}

    public long getAnomalyTimestampStart() {
		return anomalyTimestampStart;
	}

    public long getAnomalyTimestampEnd() {
		return anomalyTimestampEnd;
	}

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
