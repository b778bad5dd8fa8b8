/*
 * Records one software package reported for a Clariion instance: its revision plus commit, revert,
 * activity, installation and system-software flags. It is written out as a SoftwarePackage XML
 * node whose attributes are those fields. Identity is a SoftwarePackageKey pairing the parent
 * instance's key with the package name, so the name is fixed at construction and getName reads it
 * back from the key.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * Bean that represents software package information
 */
public final class SoftwarePackage extends XMLNode<ClariionInstance> {

                        
    /**
     * Holds the package name, so there is no separate name field.
     */
    final private SoftwarePackageKey key;
    
    /**
     * Package-private fields; the flags start false and the revision starts null until their
     * setters run.
     */
    String revision;
    boolean commitRequired = false; 
    boolean revertPossible = false;
    boolean activeState = false;
    boolean isInstallationComplete = false;
	boolean isThisSystemSoftware = false;    

    /**
     * A null name is rejected with a SchemaException before the key is built, so every constructed
     * package has a non-null name.
     */
    protected SoftwarePackage(ClariionInstance parent, String name) throws SchemaException {
        		super(parent, "SoftwarePackage");
                if (name == null) {
                    throw new SchemaException(getNodeName() + " Type requires non-null name");
                }
                this.key = new SoftwarePackageKey(parent.getKey(), name);

    }
    
    public String getName(){
        return getKey().getName();
    
    }

    @Override    
    public final SoftwarePackageKey getKey() { return key; }

    @Override
    public final String toString() {
        return "software package " + getKey().getName();
    }

    public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public boolean isCommitRequired() {
		return commitRequired;
	}

	public void setCommitRequired(boolean commitRequired) {
		this.commitRequired = commitRequired;
	}

	public boolean isRevertPossible() {
		return revertPossible;
	}

	public void setRevertPossible(boolean revertPossible) {
		this.revertPossible = revertPossible;
	}

	public boolean isActiveState() {
		return activeState;
	}

	public void setActiveState(boolean activeState) {
		this.activeState = activeState;
	}

	public boolean isInstallationComplete() {
		return isInstallationComplete;
	}

	public void setInstallationComplete(boolean isInstallationComplete) {
		this.isInstallationComplete = isInstallationComplete;
	}

	public boolean isThisSystemSoftware() {
		return isThisSystemSoftware;
	}

	public void setThisSystemSoftware(boolean isThisSystemSoftware) {
		this.isThisSystemSoftware = isThisSystemSoftware;
	}

	@Override
	protected void marshallAttributes(Writer writer) throws IOException,
			SchemaException {
		
		// The name attribute comes from the key, and the boolean flags are passed directly to
		// addAttribute in this fixed order.
		addAttribute(writer, "name", getKey().getName());
		addAttribute(writer, "revision", revision);
		addAttribute(writer, "commitRequired", commitRequired);		
		addAttribute(writer, "revertPossible", revertPossible);
		addAttribute(writer, "activeState", activeState);
		addAttribute(writer, "isInstallationComplete", isInstallationComplete);
	    addAttribute(writer,"isThisSystemSoftware", isThisSystemSoftware);
		
		
	}

    /**
     * Key for Clariion Software Packages
     */
    public static final class SoftwarePackageKey implements Key<SoftwarePackageKey> {
        /**
         * Scopes the package name to one instance, so two instances can each have a package with
         * the same name.
         */
        private final ClariionInstance.ClariionInstanceKey clariionInstanceKey;
        private final String name;

        public SoftwarePackageKey(ClariionInstance.ClariionInstanceKey clariionInstanceKey, String name) {
            this.clariionInstanceKey = clariionInstanceKey;
            this.name = name;
        }            

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SoftwarePackageKey that = (SoftwarePackageKey) o;

            if (clariionInstanceKey != null ? !clariionInstanceKey.equals(that.clariionInstanceKey) : that.clariionInstanceKey != null)
                return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;

            return true;
        }

        @Override
        public final int hashCode() {
            // Same scheme as the pool key, 29 * instanceHash + nameHash with 0 for null; for
            // example, 2 and 7 give 65.
            int result = clariionInstanceKey != null ? clariionInstanceKey.hashCode() : 0;
            result = 29 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        @Override
        public int compareTo(SoftwarePackageKey otherKey) {
            // Sorts by package name first and compares instance keys only when the names are
            // equal.
            int i = name.compareTo(otherKey.name);
            if (i != 0) return i;
            return clariionInstanceKey.compareTo(otherKey.getClariionInstanceKey());
        }

        @Override
        public String toString() {
            return clariionInstanceKey.toString() + ":" + name;
        }

        public ClariionInstance.ClariionInstanceKey getClariionInstanceKey() {
            return clariionInstanceKey;
        }

        public String getName() {
            return name;
        }
    }


}
