/*
 * A JPA entity that records a high fan-out violation on a storage port. It holds the port id
 * (stored in the elementId column), the storage id, the host and generic ids as comma-separated
 * strings, and the actual and expected initiator counts. The id strings are stored raw and are
 * parsed into sets through parseIds on every call to the ...Set getters. equals, hashCode and
 * toString each build on the superclass result and cover all six fields. isViolationTarget matches
 * only a Port whose id equals the stored port id.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.highfanout.interfaces.data;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ConfigurationViolation;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.inventory.Port;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;

@Entity
public class HighFanOutViolation extends ConfigurationViolation
{
    private static final long serialVersionUID = 1L;

    public static final String TYPE = "HighFanOut";

    /**
     * The id of the port that owns the violation
     */
    @Column(name = "elementId")
    private Long storagePortId;

    /**
     * The id of the storage that owns the violation
     */
    private Long storageId;

    /**
     * Comma-separated string of numeric host IDs
     */
    private String hostIds;

    /**
     * Comma-separated string of numeric generic IDs
     */
    private String genericIds;

    /**
     * Both counts default to 0 when never set, and both take part in equals and hashCode.
     */
    private int totalInitiatorCountActual;
    private int totalInitiatorCountExpected;

    public Long getStoragePortId()
    {
        return storagePortId;
    }

    public void setStoragePortId(Long storagePortId)
    {
        this.storagePortId = storagePortId;
    }

    public String getHostIds()
    {
        return hostIds;
    }

    public String getGenericIds()
    {
        return genericIds;
    }

    public Long getStorageId()
    {
        return storageId;
    }

    public void setStorageId(Long storageId)
    {
        this.storageId = storageId;
    }

    /**
     * Builds a new set on each call, so changes to the returned set never reach hostIds; call
     * setHostIds to change the stored value.
     */
    public Set<Long> getHostIdsSet()
    {
        return parseIds(hostIds);
    }

    public void setHostIds(String hostIds)
    {
        this.hostIds = hostIds;
    }

    public Set<Long> getGenericIdsSet()
    {
        return parseIds(genericIds);
    }

    public void setGenericIds(String genericIds)
    {
        this.genericIds = genericIds;
    }

    /**
     * Splits on commas, trims each token, skips empty tokens and parses the rest as longs into a
     * HashSet. For example, " 3, 7,,3 " gives {3, 7}: the empty token is dropped and the repeated
     * 3 collapses. An empty string gives an empty set. A null string throws NullPointerException
     * at split, and a non-numeric token throws NumberFormatException.
     */
    private Set<Long> parseIds(String idsString)
    {
        Set<Long> ids = new HashSet<Long>();
        for (String id : idsString.split(","))
        {
            id = id.trim();
            // split keeps leading and inner empty tokens (for example ",5" yields "" and "5"), and
            // trimming can leave a token empty, so this check is needed before Long.parseLong.
            if (!id.isEmpty())
            {
                ids.add(Long.parseLong(id));
            }
        }
        return ids;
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

        HighFanOutViolation that = (HighFanOutViolation) o;

        if (totalInitiatorCountActual != that.totalInitiatorCountActual)
        {
            return false;
        }
        if (totalInitiatorCountExpected != that.totalInitiatorCountExpected)
        {
            return false;
        }
        // Compares the raw strings, so "1,2" and "2,1" are unequal here even though getHostIdsSet
        // returns the same set for both.
        if (hostIds != null ? !hostIds.equals(that.hostIds) : that.hostIds != null)
        {
            return false;
        }
        if (genericIds != null ? !genericIds.equals(that.genericIds) : that.genericIds != null)
        {
            return false;
        }
        if (storageId != null ? !storageId.equals(that.storageId) : that.storageId != null)
        {
            return false;
        }
        if (storagePortId != null ? !storagePortId.equals(that.storagePortId) : that.storagePortId != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds the same six fields that equals compares, with the multiplier 31, onto the
        // superclass hash, so equal objects get equal hashes.
        int result = super.hashCode();
        result = 31 * result + (storagePortId != null ? storagePortId.hashCode() : 0);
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
        return super.toString() + ", " + "HighFanOutViolation{" + "storagePortId=" + storagePortId +
                ", storageId=" + storageId + ", hostIds='" + hostIds + '\'' +
                ", genericIds='" + genericIds + '\'' +
                ", totalInitiatorCountActual=" + totalInitiatorCountActual +
                ", totalInitiatorCountExpected=" + totalInitiatorCountExpected +
                '}';
    }

    @Override
    public boolean isViolationTarget(Class<? extends DataObject> dataObjectClass, Long dataObjectId)
    {
        // The class check uses ==, so a subclass of Port does not match. dataObjectId is
        // dereferenced only when the class is Port, and a null id then throws
        // NullPointerException.
        return Port.class == dataObjectClass && dataObjectId.equals(storagePortId);
    }
}
