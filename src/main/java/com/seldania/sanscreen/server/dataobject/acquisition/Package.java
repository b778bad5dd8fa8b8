/*
 * Defines the set of acquisition packages and a per-package container of data source attributes.
 * PackageName ties each package's lookup name to a display name, a mandatory flag and an audit
 * category, and fromName resolves incoming strings against it. A Package takes its mandatory flag
 * from its PackageName when built and keeps attributes in a name-keyed TreeMap. Callers fill
 * dependencies and attributes through the live collections returned by the getters.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceAudit;
import com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Package implements Serializable {
    private static final long serialVersionUID = 1L;

    public static enum PackageName {
        FOUNDATION("foundation", "Inventory", true, DataSourceAudit.Package.Inventory),
        HOST_VIRTUALIZATION("hostvirtualization", "VM Performance", false, DataSourceAudit.Package.Performance),
        NAS("nas", "NAS Inventory", false, DataSourceAudit.Package.Inventory),
        PERFORMANCE("performance", "Switch Performance", false, DataSourceAudit.Package.Performance),
        STORAGE_PERFORMANCE("storageperformance", "Array Performance", false, DataSourceAudit.Package.Performance),
        CLOUD("cloud", "Cloud", true, DataSourceAudit.Package.Inventory),        
        INTEGRATION("integration", "Integration", true, DataSourceAudit.Package.Inventory);

        /**
         * Lists all seven constants, so fromName accepts the same set as values().
         */
        private static PackageName[] validEnums = { FOUNDATION, HOST_VIRTUALIZATION, NAS, PERFORMANCE, STORAGE_PERFORMANCE, CLOUD, INTEGRATION };

        private final String name;
        private final String displayName;
        private final boolean isMandatory;
        private final DataSourceAudit.Package auditPackage;

        PackageName(String name, String displayName, boolean isMandatory, DataSourceAudit.Package auditPackage) {
            this.name = name;
            this.displayName = displayName;
            this.isMandatory = isMandatory;
            this.auditPackage = auditPackage;
        }
        
        /**
         * Matching is exact and case-sensitive on the lowercase name, for example "nas" but not
         * "NAS". Null or unknown input throws AcquisitionUnitException.
         */
        public static PackageName fromName(String name) throws AcquisitionUnitException {
            for (PackageName pkg : validEnums) {
                if (pkg.name.equals(name)) {
                    return pkg;
                }
            }
            throw new AcquisitionUnitException("Package name " + name + " is not a valid acquisition package.");
        }

        public String getDisplayName() {
            return displayName;
        }
        
        public boolean isMandatory() {
            return isMandatory;
        }
        
        @Override
        public String toString() {
            return name;
        }

        /**
         * Returns the audit constant's name, so each package reports either Inventory or
         * Performance.
         */
        public String toAuditPackageName() {
            return auditPackage.name();
        }
    }
    
    

    final PackageName name;
    /**
     * Starts empty; getDependencies returns this list itself, so callers add dependencies through
     * it.
     */
    private final List<PackageName> dependencies = new LinkedList<PackageName>();
    private final boolean isMandatory;
    
    /**
     * Keyed by attribute name, so putting a second attribute under the same name replaces the
     * first.
     */
    private final Map<String, DataSourceAttribute> attributes = new TreeMap<String, DataSourceAttribute>();
    
    /**
     * Leaves name null, so getDisplayName on an instance built this way throws
     * NullPointerException.
     */
    private Package() {
        this.name = null;
        this.isMandatory = false;
    }
    
    public Package(PackageName name) {
        this.name = name;
        // Copied once from the enum, so isMandatory cannot change for the life of the object.
        this.isMandatory = name.isMandatory();
    }

    public Package(String name) throws AcquisitionUnitException {
        this(PackageName.fromName(name));
    }
    
    public PackageName getName() {
        return name;
    }
    
    public String getDisplayName() {
        return name.getDisplayName();
    }
    
    public boolean isMandatory() {
        return isMandatory;
    }

    public List<PackageName> getDependencies() {
        return dependencies;
    }

    /**
     * Builds a fresh snapshot each call, sorted by DataSourceAttribute's natural ordering rather
     * than by the map's name order. The snapshot cannot be modified and does not reflect later
     * changes to the map.
     */
    public List<DataSourceAttribute> getAttributes() {
    	List<DataSourceAttribute> attributeList = new ArrayList<DataSourceAttribute>();
        attributeList.addAll(attributes.values());
        Collections.sort(attributeList);
        return Collections.unmodifiableList(attributeList);
    }
    
    /**
     * Returns the live map, so changes made through it show up in the next getAttributes call.
     */
    public Map<String, DataSourceAttribute> getAttributesMapByName() {
        return attributes;
    }
    

}
