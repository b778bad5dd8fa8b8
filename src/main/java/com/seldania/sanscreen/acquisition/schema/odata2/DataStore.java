/*
 * Models a hypervisor datastore as an HV_DataStore node under VirtualizationRoot, identified by
 * its MOID together with a management IP. Both identity values are required at construction and
 * never change. The name, the three capacities and the subscription ID are optional and set
 * afterward. Marshalling writes the composite key as OID, the capacities converted to MB_1024
 * units, and the identity fields again as separate attributes; a per-node Tags instance is
 * returned by getTags.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.ExtendedAttribute;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.Tags;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;

public class DataStore extends XMLNode<VirtualizationRoot>
{

    private final String managementIp;
    private final String moid;
    private String name;
    private Capacity capacity;
    private Capacity usedCapacity;
    private Capacity provisionedCapacity;
    private final DataStoreKey key;
    private final Tags tags = new Tags(this);

    /**
     * Not written by marshallAttributes here; it carries the ExtendedAttribute annotation instead.
     */
    @ExtendedAttribute
    private String subscriptionId;

    DataStore(final VirtualizationRoot parent, final String moid, final String managementIp) throws SchemaException
    {
        super(parent, "HV_DataStore");

        // A null or empty MOID fails first, then a null or empty IP; the IP's message calls it
        // virtualCenterIP, matching the VirtualCenterIp attribute it is written as.
        if (moid == null || moid.length() == 0)
        {
            throw new SchemaException("MOID is mandatory!");
        }

        if (managementIp == null || managementIp.length() == 0)
        {
            throw new SchemaException("virtualCenterIP is mandatory!");
        }

        this.managementIp = managementIp;
        this.moid = moid;

        this.key = new DataStoreKey(moid, managementIp);
    }

    @Override
    public DataStoreKey getKey()
    {
        return key;
    }

    public String getMOID()
    {
        return moid;
    }

    public String getName()
    {
        return name;
    }

    public Capacity getCapacity()
    {
        return capacity;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public void setCapacity(final Capacity capacity)
    {
        // Null clears the field, which makes CapacityMB come out as -1; otherwise the field holds
        // what Capacity.create returns for the argument.
        this.capacity = (capacity != null) ? Capacity.create(capacity) : null;
    }

    public Capacity getUsedCapacity()
    {
        return this.usedCapacity;
    }

    public void setUsedCapacity(final Capacity usedCapacity)
    {
        // Null clears the field, and UsedCapacityMB is then omitted from the output.
        this.usedCapacity = (usedCapacity != null) ? Capacity.create(usedCapacity) : null;
    }

    public Capacity getProvisionedCapacity()
    {
        return this.provisionedCapacity;
    }

    public void setProvisionedCapacity(final Capacity provisionedCapacity)
    {
        // Null clears the field, and ProvisionedCapacityMB is then omitted from the output.
        this.provisionedCapacity = (provisionedCapacity != null) ? Capacity.create(provisionedCapacity) : null;
    }

    public String getManagementIp()
    {
        return managementIp;
    }

    public String getSubscriptionId()
    {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId)
    {
        this.subscriptionId = subscriptionId;
    }

    @Override
    protected void marshallAttributes(final Writer writer) throws IOException, SchemaException
    {
        super.marshallAttributes(writer);

        // OID is the key's text, MOID then IP joined by a colon; for example MOID ds-1 with IP ip1
        // gives ds-1:ip1.
        addAttribute(writer, "OID", getKey().toString());
        addAttribute(writer, "Name", name);
        // A missing total capacity is written as -1 rather than left out, whereas the used and
        // provisioned capacities below are skipped when null.
        addAttribute(writer, "CapacityMB", Long.valueOf((capacity != null) ? capacity.value(Capacity.Unit.MB_1024) : -1L));
        if (usedCapacity != null)
        {
            addAttribute(writer, "UsedCapacityMB", Long.valueOf(usedCapacity.value(Capacity.Unit.MB_1024)));
        }
        if (provisionedCapacity != null)
        {
            addAttribute(writer, "ProvisionedCapacityMB", Long.valueOf(provisionedCapacity.value(Capacity.Unit.MB_1024)));
        }
        addAttribute(writer, "VirtualCenterIp", managementIp);
        addAttribute(writer, "MOID", moid);
    }

    @Override
    public Tags getTags()
    {
        return tags;
    }

    /**
     * Equality, hash and ordering all use both MOID and IP, so one MOID under two management IPs
     * gives two distinct keys.
     */
    public static class DataStoreKey implements Key<DataStoreKey>
    {

        private String managementIp;
        private String moid;

        public DataStoreKey(final String moid, final String managementIp)
        {
            this.moid = moid;
            this.managementIp = managementIp;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null || getClass() != o.getClass())
            {
                return false;
            }

            DataStoreKey that = (DataStoreKey) o;

            if (this.moid != null ? !this.moid.equals(that.moid) : that.moid != null)
            {
                return false;
            }
            if (managementIp != null ? !managementIp.equals(that.managementIp) : that.managementIp != null)
            {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode()
        {
            // Starts from the IP hash and folds in the MOID with multiplier 31; equals uses the
            // same pair, so equal keys hash alike.
            int result = (managementIp != null ? managementIp.hashCode() : 0);
            result = 31 * result + (this.moid != null ? this.moid.hashCode() : 0);
            return result;
        }

        @Override
        public int compareTo(final DataStoreKey o)
        {
            // Orders by MOID, then IP; both are dereferenced directly, and the DataStore
            // constructor ensures both are non-empty for the key it builds.
            int i = this.moid.compareTo(o.getMOID());
            if (i != 0)
            {
                return i;
            }
            return this.managementIp.compareTo(o.getManagementIp());
        }

        private String getManagementIp()
        {
            return this.managementIp;
        }

        public String getMOID()
        {
            return this.moid;
        }

        @Override
        public String toString()
        {
            return getMOID() + ":" + getManagementIp();
        }

    }
}
