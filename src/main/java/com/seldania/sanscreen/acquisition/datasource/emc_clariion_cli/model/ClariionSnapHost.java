/*
 * Models one SnapView snap host of an array instance as an XML node named SnapViewSnapHost. The
 * node is identified by a key made of the owning instance's key plus a non-null name. After
 * construction, the target LUN key and the state are filled in through setters. marshallAttributes
 * then writes the name, the target LUN number when a target is set, and the state. The nested key
 * supplies equality, hashing and ordering, so hosts can be held in the keyed ClariionSnapHosts
 * collection.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class ClariionSnapHost extends XMLNode<ClariionInstance>
{
    /**
     * The parent must be non-null because its key is read to build this node's key. The name check
     * comes after super because it uses getNodeName.
     */
    protected ClariionSnapHost(ClariionInstance parent, String name) throws SchemaException
    {
        super(parent, "SnapViewSnapHost");

        if(name == null)
        {
            throw new SchemaException(getNodeName() + " Type requires non-null name");
        }
        
        this.key = new SnapHostKey(parent.getKey(), name);
    }

    
    
    
    public final SnapHostKey getKey()
    {
        return this.key;
    }
    
    public final String getName()
    {
        return this.getKey().getName();
    }
    
    /**
     * @return the targetKey
     */
    public ClariionBaseLUN.LUNKey getTargetKey()
    {
        return targetKey;
    }

    
    
    /**
     * @param targetKey the targetKey to set
     */
    public void setTargetKey(ClariionBaseLUN.LUNKey targetKey)
    {
        this.targetKey = targetKey;
    }

    /**
     * @return the state
     */
    public String getState()
    {
        return state;
    }

    
    
    public void setState(String state)
    {
        this.state = state;
    }

    
    
    public boolean isInactive()
    {
        // This is an exact, case-sensitive match, so a null state or "inactive" in lower case
        // gives false.
        return "Inactive".equals(state);
    }

    protected void marshallAttributes(Writer charStream)
                                                        throws IOException,
                                                        SchemaException
    {
        addAttribute(charStream, "name", getName());
        // The target attribute is left out entirely when no target LUN key was set, while the
        // state attribute is passed to addAttribute in every case.
        if(targetKey != null)
        {
        	addAttribute(charStream, "target", targetKey.getLunNumber());
        }
        addAttribute(charStream, "state", state);
    }

    
    
    public final String toString()
    {
        return "SnapView Snaphost " + getKey();
    }
    
    private final SnapHostKey key;
    
    private ClariionBaseLUN.LUNKey targetKey;
    
    private String state;
    
    

    /**
     * Two keys are equal only when both the instance key and the name match, with a null part
     * matching only another null.
     */
    public final static class SnapHostKey implements Key<SnapHostKey>
    {
        public SnapHostKey(ClariionInstance.ClariionInstanceKey clariionInstanceKey, String name)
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

            SnapHostKey that = (SnapHostKey) o;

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
            // Worked example: an instance hash of 1 and a name hash of 2 give 29 * 1 + 2 = 31; a
            // null part counts as 0.
            result = 29 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        public int compareTo(SnapHostKey otherKey)
        {
            // Orders by name first and uses the instance key only to break a tie, so "a" on any
            // instance sorts before "b". Both fields must be non-null here.
            int i = name.compareTo(otherKey.name);
            if(i != 0)
            {
                return i;
            }
            return clariionInstanceKey.compareTo(otherKey.getClariionInstanceKey());
        }

        public String toString()
        {
            // Renders as instanceKey:name, which the snap host's toString prefixes with "SnapView
            // Snaphost ".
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
        private final String name;
    }

}
