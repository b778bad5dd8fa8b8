package com.seldania.sanscreen.acquisition.framework.datasource.metadata;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jdom.Element;

/**
 * Meta data for one package parsed from a Package element. The parent named by the dependency
 * attribute is looked up by name in the same DataSourceMetaData, and system values are added to
 * the attribute section as extra attributes.
 */
public class PackageMetaData implements Serializable {

    private static final org.apache.log4j.Logger logger = org.apache.log4j.LogManager
            .getLogger(PackageMetaData.class);
    
    /**
     * Attribute names under which the system values are stored in every package's attribute
     * section.
     */
    public static final String SYSTEM_DB_VERSION = "system.db.version";
    public static final String SYSTEM_SERVER_PATCH_VERSION = "system.server.patch.version";
    public static final String SYSTEM_SERVICE_PACK_VERSION = "system.service.pack.version";
    public static final String SYSTEM_CODE_VERSION = "system.code.version";
    public static final String SYSTEM_BUILD_NUMBER = "system.build.number";
    public static final String SYSTEM_SITE_NAME = "system.site.name";    
    public static final String DATASOURCE_VERSION = "datasource.version";

	/** Serial number */
	private static final long serialVersionUID = 0L;

	/** Package name */
	private final String packageName;

	/** Release status */
	private final String releaseStatus;

	/** Implementation information */
	private final ImplementationSection implementation;

	/** Attribute section */
	private final AttributesSection attributes;

	/** Data Source Meta data */
	private final DataSourceMetaData dataSourceMetaData;
	
	/** Name of dependency parent package */
	private String dependency = null;
	
	/** Dependency level */
	private int dependencyLevel = -1; 

	/**
	 * 
	 * Create a package meta data based on PackageElement from data source document
	 * 
	 * @param dataSourceMetaData
	 *            Data source meta data to add package under
	 * @param packageRootElement
	 *            Package element with package information
	 * @param disableClassLoaders
	 * 			  Flag to determine if code libraries needs to loaded or not           
	 * 
	 * @return New package meta data
	 */
	static PackageMetaData create(DataSourceMetaData dataSourceMetaData, Element packageRootElement,
			boolean disableClassLoaders) throws FrameworkException {
		return new PackageMetaData(dataSourceMetaData, packageRootElement, disableClassLoaders);
	}

	/**
	 * Create a package meta data
	 */
	private PackageMetaData(DataSourceMetaData dataSourceMetaData, Element packageElement,
			boolean disableClassLoaders) throws FrameworkException {
		// Assigned first because the dependency walks and log messages below go through it.
		this.dataSourceMetaData = dataSourceMetaData;
		// Retrieve name of package
		packageName = packageElement.getAttributeValue("name");
		// Name is the only mandatory attribute; release status and dependency may be null.
		if (packageName == null) {
			throw new FrameworkException("Missing mandatory attribute 'Name' from 'Package' element");
		}

		// Retrieve release status
		releaseStatus = packageElement.getAttributeValue("releaseStatus");
		// Read dependency parent name, if it is defined for this package

		dependency = packageElement.getAttributeValue("dependency");
		if (dependency != null) {
			dependency = dependency.trim();
		}
		// Read implementation info
		implementation = new ImplementationSection(this, packageElement);
		// Read attributes
		attributes = new AttributesSection(packageElement);

		// These must run after the attribute section exists because they write into it. Each one
		// logs and swallows its FrameworkException, so a missing system value never fails
		// construction.
		addSiteName();
		addServerCodeVersion();
        addServicePackVersion();
		addVersionInfo();
		// With class loaders disabled only site name, server code version, service pack and data
		// source version are added; the four below are skipped.
		if(!disableClassLoaders) {
            addExtendedMetadataVersion(); 
            addCodeBuildNumber();
            addDatabaseVersion();
            addServerPatchVersion();
		}
	}

	/** @return Name of Package */
	public final String getName() {
		return packageName;
	}

	public String getReleaseStatus() {
		return releaseStatus;
	}
	/** @return name of dependency parent package, can be null */
	public final String getDependency() {
		return dependency;
	}
	
	/** @return get tree level for a package */
	public final int getDependencyLevel() {
		// Lazily cached, with -1 meaning not yet computed. The level is the number of ancestors: a
		// root is 0, its child 1, a grandchild 2. The cycle check runs before recursing so a cycle
		// throws instead of recursing forever.
		if (dependencyLevel < 0) {
			// not initialized - initialize it
			if (dependency != null) {
				// in case of dependency - check circular
				checkCircularDependencies();
				// level is one level above dependent package node
				dependencyLevel = dataSourceMetaData.getPackage(getDependency()).getDependencyLevel()+1;
			} else {
				// For root node no parents
				dependencyLevel = 0;
			}
		}
		return dependencyLevel;
	}
	
	/** Check for circular dependencies - throw exception if circular dependency found */
	public final void checkCircularDependencies() throws IllegalStateException {
		// Walks from this package to the root. The set starts with this package's name, so A -> B
		// -> A is caught when B's parent A is already present. The loop ends at a package without
		// a dependency or at the first repeated name.
		if (getDependency() == null) {
			// Nothing to check
			return;
		}
		// Set of dependencies
		Set<String> dependencySet = new HashSet<String>();
		// Add self
		dependencySet.add(getName());
		// Current package
		PackageMetaData curPackage = this;
		do {
			// Check parent package
			String dependency = curPackage.getDependency();
			if (dependency == null) {
				// Done, no more dependencies, no need to analyze any further dependencies
				return;
			} else if (dependencySet.contains(dependency)) {
				// Circular dependency found
				throw new IllegalStateException("Detected circular dependency between packages "
						+ curPackage.getName() + " and " + dependency);
			}
			// Add dependency
			dependencySet.add(dependency);
			// Go to next in line
			curPackage = curPackage.dataSourceMetaData.getPackage(dependency);
		} while (true);
	}
	
	/** Return list of packages and dependencies to use */
	public final String[] getFullDependencies() {
		// Must come first: without it the walk below never ends on a cyclic chain.
		checkCircularDependencies();
		// Start with self, then go up the dependency tree
		List<String> fullDependency = new LinkedList<String>();
		// Current package
		PackageMetaData curPackage = this;
		do {
			// Include self first
			fullDependency.add(curPackage.getName());
			// Check parent package
			if (curPackage.getDependency() == null) {
				// Done, no more dependencies, no need to analyze any further dependencies
				break;
			}
			// Go to next in line
			curPackage = curPackage.dataSourceMetaData.getPackage(curPackage.getDependency());
		} while (true);
		// The list is built child to root and then reversed so the root comes first: C depending
		// on B depending on A gives [A, B, C].
		Collections.reverse(fullDependency);
		// Convert to array
		String[] result = new String[fullDependency.size()];
		return fullDependency.toArray(result);
	}
	
	/** Return version of package */
	public final String getVersion() {
		return implementation.getVersion();
	}
	/** Get the name of main jar file */
	public final String getMainJar() {
		return implementation.getMainJar();
	}

	/** Get list of package jar files */
	public final List<String> getPackageJars() {
		return implementation.getPackageJars();
	}

	/**
	 * @return Package Implementation Class
	 */
	public final Class getPackageImplementationClass() throws FrameworkException,
			ClassNotFoundException {
		return implementation.getPackageImplementationClass();
	}

	/**
	 * Instantiate configuration class identified by package meta data
	 * 
	 * @param configuration
	 *            Data Source Configuration of parent node
	 * @param dataSourceName
	 *            Name of Data Source using Package configuration
	 * @param dataSourceID
	 *            ID of Data Source configuration / data source
	 * @param properties
	 *            Properties associated with configuration node
	 * @return New configuration instance
	 */
	public final PackageConfiguration instantiateConfiguration(DataSourceConfiguration configuration,
			String dataSourceName, long dataSourceID, Properties properties, Licenses licenses)
			throws FrameworkException {
		return implementation.instantiateConfiguration(configuration, dataSourceName,
				dataSourceID, properties, licenses);
	}

	/**
	 * Retrieve default properties for package
	 * 
	 * @param includeHidden
	 *            Include properties that are not shown in beans
	 */
	public final Properties getDefaultProperties(boolean includeHidden) throws FrameworkException {
		return attributes.getDefaultProperties(includeHidden);
	}

	/**
	 * Get list of attributes for package
	 * 
	 * @return Map with attributes key by attribute name
	 */
	public final Map<String, Attribute> getAttributes() {
		return attributes.getAttributes();
	}

	public final Attribute getAttribute(String attributeName) {
		return attributes.getAttributes().get(attributeName);
	}

	@Override
	public final String toString() {
		return getName();
	}

	public final DataSourceMetaData getDataSourceMetaData() {
		return dataSourceMetaData;
	}

	/**
	 * Return the package class loader
	 */
	public final ClassLoader getPackageClassLoader() {
		return implementation.getPackageClassLoader();
	}
	
	/**
	 * Delegates to the implementation section; with true, code libraries are not loaded.
	 */
	final void initializeClassLoaders(boolean disableClassLoaders) throws FrameworkException {
		implementation.initializeClassLoaders(disableClassLoaders);
	}

	/**
	 * A null or empty implementation version adds no datasource.version attribute.
	 */
	private void addVersionInfo() {
		try {
			String dsVersion = implementation.getVersion();
			if (StringUtils.isEmpty(dsVersion)) {
				return;
			}
			Attribute versionAttribute = new Attribute(true, DATASOURCE_VERSION, dsVersion, "Data source version",
					"Data Source Version", "string", null, null, null, Boolean.FALSE.toString(),
					Boolean.FALSE.toString(), Boolean.FALSE.toString());

			attributes.setAttributeNotInDeployeeXML(versionAttribute.getName(), versionAttribute);
			logger.info("PackageMetaData - Loaded package " + packageName + " for " + dataSourceMetaData.getName()
					+ " [" + dsVersion + "]");
		} catch (FrameworkException e) {
			logger.error("Package Meta data " + this.getName()
					+ " - Failed to add version attribute", e);
		}
	}

	private void addSiteName() {
		try {
			String siteName = ServiceManager.getInstance().getCommunicationManager().getSiteName();

			Attribute versionAttribute = new Attribute(true, SYSTEM_SITE_NAME, siteName, "Customer site",
					"Customer Site", "string", null, null, null, Boolean.FALSE.toString(),
					Boolean.FALSE.toString(), Boolean.FALSE.toString());

			attributes.setAttributeNotInDeployeeXML(versionAttribute.getName(), versionAttribute);
		} catch (FrameworkException e) {
			logger.error("Package Meta data " + this.getName()
					+ " - Failed to add site name attribute", e);
		}
	}
	
	private void addServerCodeVersion() {
		try {
			String serverVersion = ServiceManager.getInstance().getCommunicationManager().getServerVersion();

			Attribute versionAttribute = new Attribute(true, SYSTEM_CODE_VERSION, serverVersion,
					"Server Code Version", "Server Code Version", "string", null, null, null,
					Boolean.FALSE.toString(), Boolean.FALSE.toString(), Boolean.FALSE.toString());

			attributes.setAttributeNotInDeployeeXML(versionAttribute.getName(), versionAttribute);
		} catch (FrameworkException e) {
			logger.error("Package Meta data " + this.getName()
					+ " - Failed to add server version attribute", e);
		}
	}

    private void addServicePackVersion() {
        try {
            String servicePackVersion = ServiceManager.getInstance().getCommunicationManager().getServicePackVersion();

            Attribute servicePackVersionAttribute = new Attribute(true, SYSTEM_SERVICE_PACK_VERSION, servicePackVersion,
                    "Service pack version", "Service pack version", "string", null, null, null,
                    Boolean.FALSE.toString(), Boolean.FALSE.toString(), Boolean.FALSE.toString());

            attributes.setAttributeNotInDeployeeXML(servicePackVersionAttribute.getName(), servicePackVersionAttribute);
        } catch (FrameworkException e) {
            logger.error(
                    "Package Meta data " + this.getName() + " - Failed to add service pack version attribute", e);
        }
	}

	/**
	 * Stored under a literal key; there is no constant for it above.
	 */
	private void addExtendedMetadataVersion() {
		try {
			String extendedMetadataVersion = ServiceManager.getInstance().getCommunicationManager().getExtendedMetadataVersion();
			String label = "Extended metadata version";
			Attribute attribute = new Attribute(true, "system.extended.metadata.version", extendedMetadataVersion, label, label, "string", null, null, null,
					Boolean.toString(false), Boolean.toString(false), Boolean.toString(false));
			this.attributes.setAttributeNotInDeployeeXML(attribute.getName(), attribute);
		} catch (FrameworkException e) {
			logger.error("Package Meta data " + this.getName()
					+ " - Failed to add extended metadata version attribute", e);
		}
	}

	private void addCodeBuildNumber() {
		try {
			String codeBuildNumber = ServiceManager.getInstance().getCommunicationManager().getCodeBuildNumber();

			Attribute codeBuildNumberAttribute = new Attribute(true, SYSTEM_BUILD_NUMBER, codeBuildNumber,
					"Code Build Number", "Code Build Number", "string", null, null, null,
					Boolean.FALSE.toString(), Boolean.FALSE.toString(), Boolean.FALSE.toString());

			attributes.setAttributeNotInDeployeeXML(codeBuildNumberAttribute.getName(), codeBuildNumberAttribute);
		} catch (FrameworkException e) {
			logger.error("Package Meta data " + this.getName()
					+ " - Failed to add code build number attribute", e);
		}
	}
	
	private void addDatabaseVersion() {
		try {
			String databaseVersion = ServiceManager.getInstance().getCommunicationManager().getDatabaseVersion();
			Attribute databaseVersionAttribute = new Attribute(true, SYSTEM_DB_VERSION, databaseVersion,
					"Database Version", "Database Version", "string", null, null, null,
					Boolean.FALSE.toString(), Boolean.FALSE.toString(), Boolean.FALSE.toString());

			attributes.setAttributeNotInDeployeeXML(databaseVersionAttribute.getName(), databaseVersionAttribute);
		} catch (FrameworkException e) {
			logger.error("Package Meta data " + this.getName()
					+ " - Failed to add database version attribute", e);
		}
		
	}
	
	private void addServerPatchVersion() {
		try {
			String serverPatchVersion = ServiceManager.getInstance().getCommunicationManager().getServerPatchVersion();
			Attribute serverPatchVersionAttribute = new Attribute(true, SYSTEM_SERVER_PATCH_VERSION, serverPatchVersion,
					"Server Patch Version", "Server Patch Version", "string", null, null, null,
					Boolean.FALSE.toString(), Boolean.FALSE.toString(), Boolean.FALSE.toString());

			attributes.setAttributeNotInDeployeeXML(serverPatchVersionAttribute.getName(), serverPatchVersionAttribute);
		} catch (FrameworkException e) {
			logger.error("Package Meta data " + this.getName()
					+ " - Failed to add server patch version attribute", e);
		}

	}

    /**
     * Close jar files and class loader for package class loader
     */
    public void closePackageClassLoader() {
        implementation.closePackageClassLoader();
    }
}
