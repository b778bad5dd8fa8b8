/*
 * A high fan-out violation on a data object. It carries the storage id, sets of host and generic
 * ids, and the actual and expected initiator counts. Its key comes from the inherited element id,
 * so violations on the same element share a key. doesntNeedUpdate compares the superclass state,
 * the counts and both id sets. equals and hashCode also include storageId.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.highfanout.violation.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.violation.data.ConfigurationViolation;
import com.soltevo.sanscreen.server.framework.serviceassurance.violation.data.DataObjectConfigurationViolation;

import java.util.HashSet;
import java.util.Set;

public class HighFanOutViolation extends DataObjectConfigurationViolation
{
    private Long storageId;
    /**
     * Both sets start empty rather than null. The setters store the reference they are given, so
     * the caller and this object share one set.
     */
    private Set<Long> hostIds = new HashSet<>();
    private Set<Long> genericIds = new HashSet<>();
    private int totalInitiatorCountActual;
    private int totalInitiatorCountExpected;

    public Long getStorageId()
    {
        return storageId;
    }

    public void setStorageId(Long storageId)
    {
        this.storageId = storageId;
    }

    public void setHostIds(Set<Long> hostIds)
    {
        this.hostIds = hostIds;
    }

    public Set<Long> getHostIds()
    {
        return hostIds;
    }

    public Set<Long> getGenericIds()
    {
        return genericIds;
    }

    public void setGenericIds(Set<Long> genericIds)
    {
        this.genericIds = genericIds;
    }

    public int getTotalInitiatorCountActual()
    {
        return totalInitiatorCountActual;
    }

    public void setTotalInitiatorCountActual(int totalInitiatorCountActual)
    {
        this.totalInitiatorCountActual = totalInitiatorCountActual;
    }

    public int getTotalInitiatorCountExpected()
    {
        return totalInitiatorCountExpected;
    }

    public void setTotalInitiatorCountExpected(int totalInitiatorCountExpected)
    {
        this.totalInitiatorCountExpected = totalInitiatorCountExpected;
    }

    @Override
    public HighFanOutViolationKey getKey()
    {
        // Built from getElementId, which this key type treats as the storage port id.
        return new HighFanOutViolationKey(getElementId());
    }

    @Override
    public boolean doesntNeedUpdate(ConfigurationViolation other)
    {
        // The cast throws ClassCastException when other is a different violation type. The
        // superclass check runs first, so a mismatch there returns false before any field here is
        // read.
        HighFanOutViolation that = (HighFanOutViolation) other;
        if (!super.doesntNeedUpdate(that))
        {
            return false;
        }

        if (totalInitiatorCountActual != that.totalInitiatorCountActual)
        {
            return false;
        }
        if (totalInitiatorCountExpected != that.totalInitiatorCountExpected)
        {
            return false;
        }
        // Set equality ignores order, so {1, 2} and {2, 1} count as unchanged.
        if (hostIds != null ? !hostIds.equals(that.hostIds) : that.hostIds != null)
        {
            return false;
        }
        if (genericIds != null ? !genericIds.equals(that.genericIds) : that.genericIds != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof HighFanOutViolation))
        {
            return false;
        }
        if (!super.equals(o))
        {
            return false;
        }

        // Unlike doesntNeedUpdate, this comparison also requires equal storageId.
        HighFanOutViolation that = (HighFanOutViolation) o;

        if (totalInitiatorCountActual != that.totalInitiatorCountActual)
        {
            return false;
        }
        if (totalInitiatorCountExpected != that.totalInitiatorCountExpected)
        {
            return false;
        }
        if (genericIds != null ? !genericIds.equals(that.genericIds) : that.genericIds != null)
        {
            return false;
        }
        if (hostIds != null ? !hostIds.equals(that.hostIds) : that.hostIds != null)
        {
            return false;
        }
        if (storageId != null ? !storageId.equals(that.storageId) : that.storageId != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds the fields compared in equals, with the multiplier 31, onto the superclass hash,
        // keeping equal objects on equal hashes.
        int result = super.hashCode();
        result = 31 * result + (storageId != null ? storageId.hashCode() : 0);
        result = 31 * result + (hostIds != null ? hostIds.hashCode() : 0);
        result = 31 * result + (genericIds != null ? genericIds.hashCode() : 0);
        result = 31 * result + totalInitiatorCountActual;
        result = 31 * result + totalInitiatorCountExpected;
        return result;
    }

    @Override
    public String toString()
    {
        return super.toString() + ", " + "HighFanOutViolation{" + "storageId=" + storageId +
                ", hostIds=" + hostIds + ", genericIds=" + genericIds +
                ", totalInitiatorCountActual=" + totalInitiatorCountActual +
                ", totalInitiatorCountExpected=" + totalInitiatorCountExpected + '}';
    }
}
