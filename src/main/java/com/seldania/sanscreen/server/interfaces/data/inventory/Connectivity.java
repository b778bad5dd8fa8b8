package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * Connectivity between two ports.
 */
public class Connectivity extends HistoryObject
{

    /** Explicit serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** Source port id. */
    private long sourcePortId;
    /** Target port id. */
    private long targetPortId;
    /** Knowledge about the connectivity of this object. */
    private boolean knownConnectivity;

    /**
     * Get the source port id.
     * 
     * @return the source port id
     */
    public long getSourcePortId()
    {
        return sourcePortId;
    }

    /**
     * Set the source port id.
     * 
     * @param sourcePortId the source port id
     */
    public void setSourcePortId(long sourcePortId)
    {
        this.sourcePortId = sourcePortId;
    }

    /**
     * Get the target port id.
     * 
     * @return the target port id.
     */
    public long getTargetPortId()
    {
        return targetPortId;
    }

    /**
     * Set the target port id.
     * 
     * @param targetPortId the target port id
     */
    public void setTargetPortId(long targetPortId)
    {
        this.targetPortId = targetPortId;
    }

    public boolean isKnownConnectivity()
    {
        return knownConnectivity;
    }

    /** A target port id of -1 means there is no target. */
    public boolean isConnected()
    {
        // A new instance has targetPortId 0, so it reports connected until -1 is set.
        return targetPortId != -1;
    }

    public void setKnownConnectivity(boolean knownConnectivity)
    {
        this.knownConnectivity = knownConnectivity;
    }

    /**
     * The class check and super.equals run first, so inherited state must match as well as both
     * port ids and the knowledge flag.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        Connectivity that = (Connectivity) o;

        if (knownConnectivity != that.knownConnectivity) {
            return false;
        }
        if (sourcePortId != that.sourcePortId) {
            return false;
        }
        if (targetPortId != that.targetPortId) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Folds the long into an int the same way Long.hashCode does. A target of -1 folds to 0.
        result = 31 * result + (int) (sourcePortId ^ (sourcePortId >>> 32));
        result = 31 * result + (int) (targetPortId ^ (targetPortId >>> 32));
        result = 31 * result + (knownConnectivity ? 1 : 0);
        return result;
    }
}
