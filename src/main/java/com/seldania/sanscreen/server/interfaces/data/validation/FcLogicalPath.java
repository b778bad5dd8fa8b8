/*
 * Logical path that adds hop, fabric and port counts, a display string for hops and a boolean flag
 * to the ids and types kept by LogicalPath. Value equality and hashing extend the superclass
 * versions with every one of these six fields. Two paths match only when the inherited state and
 * all six extra values agree.
 */
package com.seldania.sanscreen.server.interfaces.data.validation;

import java.util.Date;

public class FcLogicalPath extends LogicalPath {

    private static final long serialVersionUID = 1L;
    private int minHopNumber;
    private String hopsToDisplay;
    private int numberOfFabrics;
    private int numberOfHostPorts;
    private int numberOfStoragePorts;
    private boolean spf;


    public FcLogicalPath(long objId, Date startTime, Date endTime, Date createTime, long initiatorId, InitiatorType initiatorType,
            long targetId, TargetType targetType, long volumeId, int minHopNumber, String hopsToDisplay, int numberOfFabrics,
            int numberOfHostPorts, int numberOfStoragePorts, boolean spf) {

        // The initiator, target and volume ids and their types are stored by LogicalPath; only the
        // six extra values are kept here.
        super(objId, startTime, endTime, createTime, initiatorId, initiatorType, targetId, targetType, volumeId);
        this.minHopNumber = minHopNumber;
        this.hopsToDisplay = hopsToDisplay;
        this.numberOfFabrics = numberOfFabrics;
        this.numberOfHostPorts = numberOfHostPorts;
        this.numberOfStoragePorts = numberOfStoragePorts;
        this.spf = spf;
    }

    public int getMinHopNumber() {
        return minHopNumber;
    }

    public void setMinHopNumber(int minHopNumber) {
        this.minHopNumber = minHopNumber;
    }

    public String getHopsToDisplay() {
        return hopsToDisplay;
    }

    public void setHopsToDisplay(String hopsToDisplay) {
        this.hopsToDisplay = hopsToDisplay;
    }

    public int getNumberOfFabrics() {
        return numberOfFabrics;
    }

    public void setNumberOfFabrics(int numberOfFabrics) {
        this.numberOfFabrics = numberOfFabrics;
    }

    public int getNumberOfHostPorts() {
        return numberOfHostPorts;
    }

    public void setNumberOfHostPorts(int numberOfHostPorts) {
        this.numberOfHostPorts = numberOfHostPorts;
    }

    public int getNumberOfStoragePorts() {
        return numberOfStoragePorts;
    }

    public void setNumberOfStoragePorts(int numberOfStoragePorts) {
        this.numberOfStoragePorts = numberOfStoragePorts;
    }

    public boolean isSpf() {
        return spf;
    }

    public void setSpf(boolean spf) {
        this.spf = spf;
    }

    /**
     * Starts from the superclass hash and folds in each extra field with the multiplier 31, in the
     * same order equals checks them. A null display string adds 0. The flag adds 1231 when true or
     * 1237 when false, so flipping only the flag changes the result by 6.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((hopsToDisplay == null) ? 0 : hopsToDisplay.hashCode());
        result = prime * result + minHopNumber;
        result = prime * result + numberOfFabrics;
        result = prime * result + numberOfHostPorts;
        result = prime * result + numberOfStoragePorts;
        result = prime * result + (spf ? 1231 : 1237);
        return result;
    }

    /**
     * The superclass check runs first, then the exact-class check, so an instance of any other
     * class, a subclass included, never equals an FcLogicalPath. The display string is compared
     * null-safely and the integers and flag by value.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        FcLogicalPath other = (FcLogicalPath) obj;
        if (hopsToDisplay == null) {
            if (other.hopsToDisplay != null)
                return false;
        }
        else if (!hopsToDisplay.equals(other.hopsToDisplay))
            return false;
        if (minHopNumber != other.minHopNumber)
            return false;
        if (numberOfFabrics != other.numberOfFabrics)
            return false;
        if (numberOfHostPorts != other.numberOfHostPorts)
            return false;
        if (numberOfStoragePorts != other.numberOfStoragePorts)
            return false;
        if (spf != other.spf)
            return false;
        return true;
    }
}
