/*
 * Read-only view of a threshold violation: the object, counter, threshold and measured value.
 */
package com.soltevo.oci.metadata.display.interfaces.data;

public interface Violation {
    long getId();
    public long getObjectId();
    public String getObjectType();
    public String getCounterName();
    public String getThresholdType() ;
    public double getThresholdValue() ;
    public double getValue();
}
