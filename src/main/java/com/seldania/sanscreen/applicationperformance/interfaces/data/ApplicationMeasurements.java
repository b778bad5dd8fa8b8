/*
 * Holds an application's anomaly score in the inherited name-keyed measurement store under the key
 * of ApplicationPerformanceMeasurementsType.ANOMALY_SCORE. The nested enum reuses that key as its
 * name and toString.
 */
package com.seldania.sanscreen.applicationperformance.interfaces.data;

import com.seldania.performance.MeasurementsModel;
import com.seldania.sanscreen.storageperformance.interfaces.data.StoragePerformanceMeasurementType;

public class ApplicationMeasurements extends MeasurementsModel {
	private static final long serialVersionUID = 1L;

	public enum ApplicationMeasurementType {

		ANOMALY_SCORE(ApplicationPerformanceMeasurementsType.ANOMALY_SCORE.getName());

		private String name;

		ApplicationMeasurementType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String toString() {
			return getName();
		}
	}

	public ApplicationMeasurements() {
		
	}

	public ApplicationMeasurements(long anomalyScore) {
		setAnomalyScore(anomalyScore);
	}

	/**
	 * Stores under a storage performance type's name, so that name is the key.
	 */
	public Object setValue(StoragePerformanceMeasurementType type, Object value) {
		return setValue(type.getName(), value);
	}

	public long getAnomalyScore() {
		// The stored value is read as a double and cast to long, truncating any fraction, e.g. 7.9
		// becomes 7.
		return (long) getDoubleValueOrNegativeOne(ApplicationPerformanceMeasurementsType.ANOMALY_SCORE.getName());
	}

	public void setAnomalyScore(long anomalyScore) {
		setValue(ApplicationPerformanceMeasurementsType.ANOMALY_SCORE.getName(), anomalyScore);
	}

}
