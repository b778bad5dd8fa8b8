/*
 * Models a storage group of an array instance as a StorageGroup XML node, keyed by the instance
 * key plus a non-null name and carrying a special flag. Three live collections, returned by their
 * getters and filled by callers, hold HBA-to-storage-processor pairings, host-LUN to array-LUN
 * numbers, and host-LUN to snapshot names. Marshalling writes name and special as attributes, then
 * the three collections as child elements. The nested key supplies equality, hashing and
 * name-first ordering.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class ClariionStorageGroup extends XMLNode<ClariionInstance>
{
    /**
     * The parent must be non-null since its key is read; a null name throws before the key is
     * assigned.
     */
    protected ClariionStorageGroup(ClariionInstance parent, String name) throws SchemaException
    {
        super(parent, "StorageGroup");
        
        if(name == null)
        {
            throw new SchemaException(getNodeName() + " Type requires non-null name");
        }
        
        this.key = new StorageGroupKey(parent.getKey(), name);
    }

    public String getName()
    {
        return this.getKey().getName();
    }
    
    
    
    public boolean isSpecial()
    {
        return isSpecial;
    }

    
    
    public void setSpecial(boolean special)
    {
        isSpecial = special;
    }

    // keys -> hba node wwn | hba port wwn | storage processor name | storage processor port
    public List<SGHBAInfoAtom> getSgInfoList()
    {
        // Returns the field itself, so entries are added by mutating this list; there is no
        // setter.
        return sgInfoList;
    }
    
    // keys -> host lun number | array lun number
    public Map<Long, Long> getHluAluMap()
    {
        // The LinkedHashMap behind this keeps insertion order, which is also the order the pairs
        // are marshalled in. Putting an existing host LUN number replaces its array LUN.
        return hluAluMap;
    }
    
    // keys -> host lun number | volume lun number (map to a snapshot lun in the array).
    public Map<Long, String> getHluSluMap()
    {
        // Also a live, insertion-ordered map; its values are written unchanged as the snapshot
        // attribute.
        return hluSluMap;
    }
    
    
    public final StorageGroupKey getKey()
    {
        return this.key;
    }
    
    public final String toString()
    {
        return "storage group " + this.getKey();
    }

    protected void marshallAttributes(Writer charStream)
                                                        throws IOException,
                                                        SchemaException
    {
        addAttribute(charStream, "name",  getKey().getName());
        // special is written in every case and stays false when setSpecial was never called.
        addAttribute(charStream, "special", isSpecial);
    }

    @Override
    protected void marshallChildren(Writer charStream, int indentLevel) throws IOException, SchemaException {
    	// marshall the HBA_SP_Pairs
    	final String nodeNameHBA = "HBA_SP_Pairs";
    	// The HBA_SP_Pairs wrapper is written even when the list is empty, giving an empty
    	// element, whereas the two LUN sections below are skipped when their maps are empty.
    	addTabulation(charStream, indentLevel);
    	charStream.append("<").append(nodeNameHBA).append(">").append(lineSeperator);
    	
    	// Each atom becomes one self-closing HBA_SP_Pair element one level deeper. String values
    	// are appended as they are, so a null WWN appears as the text null, per Writer.append.
    	for(SGHBAInfoAtom key : this.sgInfoList) {
    		addTabulation(charStream, indentLevel + 1);
    		charStream.append("<HBA_SP_Pair ");
    		charStream.append("nodeWWN=\"").append(key.getHbaNodeWWN()).append("\" ");
    		charStream.append("portWWN=\"").append(key.getHbaPortWWN()).append("\" ");
    		charStream.append("spName=\"").append(key.getStorageProcessorName()).append("\" ");
    		// The port is an int, so it is turned into text before appending; an atom whose port
    		// was never set writes spPort="0".
    		charStream.append("spPort=\"").append(Integer.toString(key.getStorageProcessorPort())).append("\" ");
    		charStream.append("/>");
    		charStream.append(lineSeperator);
    	}
    	addTabulation(charStream, indentLevel);
    	charStream.append("</").append(nodeNameHBA).append(">").append(lineSeperator);
    	
    	
    	// marshall the HLU_ALU_Pairs
    	if(!this.hluAluMap.isEmpty()) {
	    	final String nodeNameHLU = "HLU_ALU_Pairs";
	    	addTabulation(charStream, indentLevel);
	    	charStream.append("<").append(nodeNameHLU).append(">").append(lineSeperator);
	    	// Entries follow insertion order; for example, host LUN 0 mapped to array LUN 17
	    	// yields hlu="0" alu="17".
	    	for(Map.Entry<Long, Long> entry : this.hluAluMap.entrySet()) {
	    		addTabulation(charStream, indentLevel + 1);
	    		charStream.append("<HLU_ALU_Pair ");
	    		charStream.append("hlu=\"").append(entry.getKey().toString()).append("\" ");
	    		charStream.append("alu=\"").append(entry.getValue().toString()).append("\" ");
	    		charStream.append("/>");
	    		charStream.append(lineSeperator);
	    	}
	    	addTabulation(charStream, indentLevel);
	    	charStream.append("</").append(nodeNameHLU).append(">").append(lineSeperator);
    	}
    	
    	// marshall the hluSluMap
    	if(!this.hluSluMap.isEmpty()) {
	    	final String nodeNameSLU = "HLU_SLU_Pairs";
	    	addTabulation(charStream, indentLevel);
	    	charStream.append("<").append(nodeNameSLU).append(">").append(lineSeperator);
	    	// Same layout as the array-LUN section, but the value is a snapshot name rather than a
	    	// number.
	    	for(Map.Entry<Long, String> entry : this.hluSluMap.entrySet()) {
	    		addTabulation(charStream, indentLevel + 1);
	    		charStream.append("<HLU_SLU_Pair ");
	    		charStream.append("hlu=\"").append(entry.getKey().toString()).append("\" ");
	    		charStream.append("snapshot=\"").append(entry.getValue()).append("\" ");
	    		charStream.append("/>");
	    		charStream.append(lineSeperator);
	    	}
	    	addTabulation(charStream, indentLevel);
	    	charStream.append("</").append(nodeNameSLU).append(">").append(lineSeperator);
    	}
    	
    }

    
    
    private final StorageGroupKey key;
    
    /**
     * The collections start empty rather than null, so marshallChildren can iterate them without
     * checks.
     */
    private List<SGHBAInfoAtom> sgInfoList = new LinkedList<SGHBAInfoAtom>();
    
    private Map<Long, Long> hluAluMap = new LinkedHashMap<Long, Long>();
    
    private Map<Long, String> hluSluMap = new LinkedHashMap<Long, String>();
    
    private boolean isSpecial = false;
    
    /**
     * Equal only when the instance key and the name both match. The hash is 29 * instanceHash +
     * nameHash, with null parts counting as 0.
     */
    public final static class StorageGroupKey implements Key<StorageGroupKey>
    {
        public StorageGroupKey(ClariionInstance.ClariionInstanceKey clariionInstanceKey, String name)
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

            StorageGroupKey that = (StorageGroupKey) o;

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

        public int compareTo(StorageGroupKey otherKey)
        {
            // Name decides first and the instance key breaks ties, so both must be non-null when
            // comparing.
            int i = name.compareTo(otherKey.name);
            if(i != 0)
            {
                return i;
            }
            return clariionInstanceKey.compareTo(otherKey.getClariionInstanceKey());
        }

        public String toString()
        {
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
    
	/**
	 * Plain holder for one HBA-to-storage-processor pairing. It defines no equals or hashCode, so
	 * duplicate pairings added to the list are all kept and marshalled.
	 */
	public static final class SGHBAInfoAtom {
	    private String hbaNodeWWN;

	    private String hbaPortWWN;

	    private String storageProcessorName;

	    private int storageProcessorPort;

		public String getHbaNodeWWN() {
			return hbaNodeWWN;
		}

		public void setHbaNodeWWN(String hbaNodeWWN) {
			this.hbaNodeWWN = hbaNodeWWN;
		}

		public String getHbaPortWWN() {
			return hbaPortWWN;
		}

		public void setHbaPortWWN(String hbaPortWWN) {
			this.hbaPortWWN = hbaPortWWN;
		}

		public String getStorageProcessorName() {
			return storageProcessorName;
		}

		public void setStorageProcessorName(String storageProcessorName) {
			this.storageProcessorName = storageProcessorName;
		}

		public int getStorageProcessorPort() {
			return storageProcessorPort;
		}

		public void setStorageProcessorPort(int storageProcessorPort) {
			this.storageProcessorPort = storageProcessorPort;
		}
	}
}
