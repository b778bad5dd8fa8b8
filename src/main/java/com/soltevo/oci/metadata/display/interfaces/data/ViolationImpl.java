/*
 * Plain value object that implements the violation view by storing each constructor argument in a
 * field and returning it from the matching getter, with no validation or conversion.
 */
package com.soltevo.oci.metadata.display.interfaces.data;

public class ViolationImpl implements Violation {
    private long id;
    private long objectId;
    private String objectType;
    private String counterName;
    private String thresholdType;
    private double thresholdValue;
    private double value;

    /**
     * Arguments are positional, in the order id, objectId, objectType, counterName, thresholdType,
     * thresholdValue, value. Swapping the two doubles still compiles but exchanges the threshold
     * and the measured value.
     */
    public ViolationImpl(long id, long objectId, String objectType, String counterName, String thresholdType, double thresholdValue, double value) {
        this.id = id;
        this.objectId = objectId;
        this.objectType = objectType;
        this.counterName = counterName;
        this.thresholdType = thresholdType;
        this.thresholdValue = thresholdValue;
        this.value = value;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getObjectId() {
        return objectId;
    }

    @Override
    public String getObjectType() {
        return objectType;
    }

    @Override
    public String getCounterName() {
        return counterName;
    }

    @Override
    public String getThresholdType() {
        return thresholdType;
    }

    @Override
    public double getThresholdValue() {
        return thresholdValue;
    }

    @Override
    public double getValue() {
        return value;
    }
}
