/*
 * Lists application performance measurement kinds, each carrying the key used to store it;
 * ANOMALY_SCORE uses "anomalies.score".
 */
package com.seldania.sanscreen.applicationperformance.interfaces.data;

import com.seldania.performance.interfaces.data.PerformanceMeasurementType;

import java.io.Serializable;

public enum ApplicationPerformanceMeasurementsType implements PerformanceMeasurementType, Serializable{
	ANOMALY_SCORE("anomalies.score");
	
    private final String name;

    ApplicationPerformanceMeasurementsType(String name) {
        this.name = name; 
    }
    public String getName() { 
    	return this.name;
    }
}
