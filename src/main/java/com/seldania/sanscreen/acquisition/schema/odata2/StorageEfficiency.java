/*
 * Models one storage-efficiency entry (a technology name plus gain/loss capacities) under a
 * Storage parent and writes it as a "StorageEfficiency" XML node. The constructor rejects a
 * missing technology and builds the identifying key from the parent's key and the technology. The
 * capacities stay attached to the instance, and marshallAttributes reads them when the node is
 * written. The nested key orders entries by technology first, then by storage.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;

public class StorageEfficiency extends XMLNode<Storage>
{
    private final String technology;
    /**
     * Created with createAllowNegative, unlike potentialGainLossMB, so this figure goes through a
     * different Capacity factory.
     */
    private final Capacity gainLossMB = Capacity.createAllowNegative();
    private final Capacity potentialGainLossMB = Capacity.create();
    /**
     * Built once in the constructor from the parent's key, so later changes to the parent do not
     * reach it.
     */
    private final StorageEfficiencyKey storageEfficiencyKey;
    
    protected StorageEfficiency(Storage storage, String technology) throws SchemaException
    {
        super(storage, "StorageEfficiency");
        
        // An empty string is rejected just like null, because the technology is part of the key
        // and is written as the Technology attribute.
        if (technology == null || technology.length() == 0)
            throw new SchemaException(getNodeName() + " Type requires non-null technology");
        this.technology = technology;
        storageEfficiencyKey = new StorageEfficiencyKey(storage.getKey(), technology);
    }
    
    @Override
    protected void marshallAttributes(Writer writer) throws IOException
    {
        addAttribute(writer, "Technology", technology);
        addAttribute(writer, "GainLossMB", gainLossMB, Capacity.Unit.MB_1024);
        // The potential figure is written only when it is above zero bytes, so a zero value
        // produces no PotentialGainLossMB attribute, while GainLossMB is always written.
        if (potentialGainLossMB.value(Capacity.Unit.BYTE) > 0L)
        {
            addAttribute(writer, "PotentialGainLossMB", potentialGainLossMB,
                         Capacity.Unit.MB_1024);
        }
    }
    
    public final String getTechnology()
    {
        return technology;
    }
    
    /**
     * Returns the field instance itself, not a copy, and the class has no setter for it.
     */
    public final Capacity getGainLossMB()
    {
        return gainLossMB;
    }
    
    public final Capacity getPotentialGainLossMB()
    {
        return potentialGainLossMB;
    }
    
    @Override
    public final StorageEfficiencyKey getKey()
    {
        return storageEfficiencyKey;
    }
    
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        // Compares exact classes, so an instance of a subclass never equals a StorageEfficiency.
        if (o == null || getClass() != o.getClass())
            return false;
        
        StorageEfficiency that = (StorageEfficiency)o;
        
        if (gainLossMB != null ? !gainLossMB.equals(that.gainLossMB) : that.gainLossMB != null)
            return false;
        if (potentialGainLossMB != null ? !potentialGainLossMB.equals(that.potentialGainLossMB) :
            that.potentialGainLossMB != null)
            return false;
        if (storageEfficiencyKey != null ? !storageEfficiencyKey.equals(that.storageEfficiencyKey) :
            that.storageEfficiencyKey != null)
            return false;
        if (technology != null ? !technology.equals(that.technology) : that.technology != null)
            return false;
        
        return true;
    }
    
    @Override
    public int hashCode()
    {
        // Mixes the same four fields that equals compares, so equal objects get equal hashes.
        int result = technology != null ? technology.hashCode() : 0;
        result = 31 * result + (gainLossMB != null ? gainLossMB.hashCode() : 0);
        result = 31 * result + (potentialGainLossMB != null ? potentialGainLossMB.hashCode() : 0);
        result = 31 * result + (storageEfficiencyKey != null ? storageEfficiencyKey.hashCode() : 0);
        return result;
    }
    
    public static class StorageEfficiencyKey implements Key<StorageEfficiencyKey>
    {
        private final Storage.StorageKey storageKey;
        private final String technology;
    
        public StorageEfficiencyKey(Storage.StorageKey storageKey, String technology) throws SchemaException
        {
            if (technology == null || technology.length() == 0)
                throw new SchemaException("StorageEfficiency Type requires non-null technology");
            this.storageKey = storageKey;
            this.technology = technology;
        }
        
        @Override
        public int compareTo(StorageEfficiencyKey dt)
        {
            // Technology decides first, so every "A…" entry sorts before every "B…" entry whatever
            // storage it belongs to; the storage key only breaks ties, and both keys then need a
            // non-null storage key.
            int i = getTechnology().compareTo(dt.getTechnology());
            if (i != 0)
                return i;
            return getStorageKey().compareTo(dt.getStorageKey());
        }
        
        public Storage.StorageKey getStorageKey()
        {
            return storageKey;
        }
    
        public String getTechnology()
        {
            return technology;
        }
    }
}
