/*
 * Models one storage processor of an array instance as a StorageProcessor XML node, keyed by the
 * instance key plus a non-null name. It owns the collection of its ports. The WWN, IP, serial
 * number and four activity counters are set after construction. createAndAddPort builds a port
 * parented to this processor and adds it to that collection. Marshalling writes the identity
 * details and counters as attributes, then nests every port under a Ports element. The nested key
 * gives equality, hashing and name-first ordering.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * Major class for holding information about Storage Processor of Clariion array as well access to the storageports
 * @see ClariionInstance 
 * @see ClariionPort
 *
 */
public final class ClariionStorageProcessor extends XMLNode<ClariionInstance>
{
    /**
     * The key is assigned before the port collection is created with this processor as its parent.
     * A null name throws before either field is set.
     */
    protected ClariionStorageProcessor(ClariionInstance parent, String name) throws SchemaException
    {
        super(parent, "StorageProcessor");
        
        if(name == null)
        {
            throw new SchemaException(getNodeName() + " Type requires non-null name");
        }
        
        this.key = new StorageProcessorKey(parent.getKey(), name);
        this.ports = new ClariionPorts(this);
    }

    public final StorageProcessorKey getKey()
    {
        return this.key;
    }
    
    public final String toString()
    {
        return "storage processor " + this.getKey();
    }

    public void setWWN(String WWN)
    {
        this.WWN = WWN;
    }

    
    
    public String getWWN()
    {
        return WWN;
    }

    public String getName()
    {
        return this.getKey().getName();
    }

    public ClariionPorts getPorts()
    {
        return this.ports;
    }

    public long getReadRequests()
    {
        return readRequests;
    }

    
    
    public void setReadRequests(long readRequests)
    {
        this.readRequests = readRequests;
    }

    public long getWriteRequests()
    {
        return writeRequests;
    }

    
    
    public void setWriteRequests(long writeRequests)
    {
        this.writeRequests = writeRequests;
    }

    public long getIdleTicks()
    {
        return idleTicks;
    }

    
    
    public void setIdleTicks(long idleTicks)
    {
        this.idleTicks = idleTicks;
    }

    public long getBusyTicks()
    {
        return busyTicks;
    }

    
    
    public void setBusyTicks(long busyTicks)
    {
        this.busyTicks = busyTicks;
    }

    /**
     * @return the serialNumber
     */
    public String getSerialNumber()
    {
        return serialNumber;
    }

    
    
    /**
     * @param serialNumber the serialNumber to set
     */
    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    /*!
     * Create port and add corresponding for SP port
     * @param portIndex   
     */
    public ClariionPort createAndAddPort(int portIndex) throws SchemaException {
        // The new port takes this processor as its parent and the given index. It is added through
        // getPorts and also returned, so the caller can fill it in.
        ClariionPort clariionPort = new ClariionPort(this, portIndex);
        this.getPorts().add(clariionPort);
        return clariionPort;
    }

    protected void marshallAttributes(Writer charStream)
                                                        throws IOException,
                                                        SchemaException
    {
        addAttribute(charStream, "name",  getName()); 
        addAttribute(charStream, "wwn", getWWN());
        // Attributes are written in a fixed order. The string values are handed to addAttribute
        // even when they were never set.
        addAttribute(charStream, "IP", getIP());
        addAttribute(charStream, "serialNumber", this.serialNumber);
        // Any counter still at its initial -1 is written as -1.
        addAttribute(charStream, "readRequests", this.readRequests);
        addAttribute(charStream, "writeRequests", this.writeRequests);
        addAttribute(charStream, "idleTicks", this.idleTicks);
        addAttribute(charStream, "busyTicks", this.busyTicks);
    }

    
    
    @Override
    protected void marshallChildren(Writer charStream, int indentLevel) throws IOException, SchemaException
    {
        // Every value of the port collection is marshalled under a single Ports wrapper at the
        // given indent level.
        addAllChildrenUnderNode(charStream, "Ports", ports.values(), indentLevel);
    }

    
    
    /**
     * @return the iP
     */
    public String getIP()
    {
        return IP;
    }

    
    
    /**
     * @param iP the iP to set
     */
    public void setIP(String iP)
    {
        IP = iP;
    }

    
    /**
     * Created once in the constructor and never replaced; getPorts returns this same instance.
     */
    private final ClariionPorts ports;
    
    private final StorageProcessorKey key;
    
    // WWN stands for World Wide Name. It's the uniq ID of storage processor on the Hierarchy
    private String WWN;
    
    // IP address of storage processor
    private String IP;
    
    // serial number of storage processor
    private String serialNumber;

    // stats
    private long readRequests = -1;
    private long writeRequests = -1;
    private long idleTicks = -1;
    private long busyTicks = -1;
    
    
    /**
     * Equal only when the instance key and the name both match, with nulls matching nulls. The
     * hash is 29 * instanceHash + nameHash; for example, hashes of 1 and 2 give 31.
     */
    public final static class StorageProcessorKey implements Key<StorageProcessorKey>
    {
        public StorageProcessorKey(ClariionInstance.ClariionInstanceKey clariionInstanceKey, String name)
        {
            this.clariionInstanceKey = clariionInstanceKey;
            this.name = name;
        }

        
        
        public final boolean equals(Object o)
        {
            if(this == o)
            {
                return true;
            }

            if(o == null || getClass() != o.getClass())
            {
                return false;
            }

            StorageProcessorKey that = (StorageProcessorKey) o;

            if(clariionInstanceKey != null ? !clariionInstanceKey.equals(that.clariionInstanceKey) : that.clariionInstanceKey != null)
            {
                return false;
            }
            if(name != null ? !name.equals(that.name) : that.name != null)
            {
                return false;
            }

            return true;
        }

        
        
        public final int hashCode()
        {
            int result = clariionInstanceKey != null ? clariionInstanceKey.hashCode() : 0;
            result = 29 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        
        
        public int compareTo(StorageProcessorKey otherKey)
        {
            // Name decides first and the instance key breaks ties, so both must be non-null here.
            int i = name.compareTo(otherKey.name);
            if(i != 0)
            {
                return i;
            }
            return clariionInstanceKey.compareTo(otherKey.getClariionInstanceKey());
        }

        
        
        public String toString()
        {
            // Formats as instanceKey:name, which the processor's toString prefixes with "storage
            // processor ".
            return clariionInstanceKey.toString() + ":" + name;
        }

        
        
        public ClariionInstance.ClariionInstanceKey getClariionInstanceKey()
        {
            return clariionInstanceKey;
        }

        
        
        public String getName()
        {
            return name;
        }

        
        
        private final ClariionInstance.ClariionInstanceKey clariionInstanceKey;
        // Name of storage processor
        private final String name;
    }

}
