/*
 * Contract for measurement types that expose a name.
 */
package com.seldania.performance.interfaces.data;

public interface PerformanceMeasurementType {
    String getName();
}
