/*
 * Builds a data source configuration from deployed metadata, flat prefixed properties and a
 * license snapshot, with one package configuration per package. In create, the metadata is looked
 * up, deploying the type on a miss. Simulation flags found on any key are copied onto every
 * package, and each package receives its own prefix-stripped properties. Each licensed package is
 * then built by one of three paths: audit-only when disabled, replay of a recorded session when
 * training, simulating or a simulation controller exists, and normal otherwise. Standalone and
 * unit-test entry points skip the license and enabled checks and build packages directly.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.config;

import com.seldania.sanscreen.acquisition.framework.FoundationLicenseException;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.Attribute;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.CustomManifestInfo;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.DataSourceMetaData;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationController;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationException;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.legacy.LegacyDSSessionFileReader;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.util.DeployUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import org.apache.log4j.Logger;

import static java.util.Map.entry;

/**
 * Prepares data source configuration.
 */
public class ConfigurationFactory {

	private static final Logger logger = Logger.getLogger(ConfigurationFactory.class);

	private final String dataSourceName;
	private final long dataSourceID;
	private final boolean offlineTraining;
	/**
	 * Maps jar names found in a recording's datasource.version to the jar whose manifest supplies
	 * the simulated version; keys absent from the map are used as they are, and a few entries map
	 * a name to itself.
	 */
	private static final Map<String, String> OLD_PERF_JAR_TO_NEW_JAR_MAP_FOR_SIM = Map.ofEntries(
			entry("3par_storageperformance_smis.jar", "3par_cli.jar"),
			entry("amazon_aws_ec2_performance.jar", "amazon_aws_ec2.jar"),
			entry("brocade_performance_snmp.jar", "brocade_cli.jar"),
			entry("brocade_network_advisor_performance_http.jar", "brocade_network_advisor_http.jar"),
			entry("cisco_mds_snmp_performance.jar", "cisco_mds_snmp.jar"),
			entry("emc_clariion_performance_cli.jar", "emc_clariion_cli.jar"),
			entry("emc_clariion_cli.jar", "emc_clariion_cli.jar"),
			entry("emc_symmetrix_storageperformance_smis.jar", "emc_symmetrix_cli.jar"),
			entry("emc_vnx_ssh_performance.jar", "emc_vnx_ssh.jar"),
			entry("emc_vnxe_cli_performance.jar", "emc_vnxe_cli_performance.jar"),
			entry("emc_vplex_storageperformance_cli.jar", "emc_vplex_cli.jar"),
			entry("emc_xtremio_http_performance.jar", "emc_xtremio_http.jar"),
			entry("engenio_santricity_api_storageperformance.jar", "engenio_santricity_api.jar"),
			entry("hds_hicommand_storageperformance.jar", "hds_hicommand.jar"),
			entry("ibm_ds_cli_performance.jar", "ibm_ds_cli.jar"),
			entry("ibm_svc_storageperformance_cli.jar", "ibm_svc_cli.jar"),
			entry("ibm_xiv_storageperformance_smis.jar", "ibm_xiv_cli.jar"),
			entry("microsoft_azure_insight_performance.jar", "microsoft_azure_compute.jar"),
			entry("microsoft_hyperv_performance.jar", "microsoft_hyperv.jar"),
			entry("netapp_api_performance.jar", "netapp_api.jar"),
			entry("netapp_cmode_performance.jar", "netapp_cmode.jar"),
			entry("netapp_solidfire_http_performance.jar", "netapp_solidfire_http.jar"),
			entry("openstack_performance.jar", "openstack.jar"),
			entry("pure_flasharray_http_performance.jar", "pure_flasharray_http.jar"),
			entry("vmware_performance.jar", "vmware.jar")
			);

	public ConfigurationFactory(String dataSourceName, long dataSourceID) {
		this.dataSourceName = dataSourceName;
		this.dataSourceID = dataSourceID;
		// The offline.training system property is read once here, so changing it later has no
		// effect on an existing factory; any value other than a case-insensitive "true" leaves
		// training off.
		offlineTraining = Boolean.parseBoolean(System.getProperty("offline.training", Boolean.FALSE.toString()));
	}

	/**
	 * Properties are the whole data source's flat set keyed as "<package>.<name>"; the call may
	 * add per-package simulation keys to it (see prepareForSimulation).
	 */
	public DataSourceConfiguration create(long dataSourceType, Properties properties) throws FrameworkException {
		DataSourceMetaData metaData = lookupMetaData(dataSourceType);
		// A controller registered for this data source name forces the simulation path for every
		// enabled package, even when no transport.simulate key is set.
		SimulationController simulationController = ServiceManager.getInstance().getSimulationController(dataSourceName);
		if (simulationController != null) {
			simulationController.init();
		}
		DataSourceConfiguration configuration = new DataSourceConfiguration(metaData, dataSourceName, dataSourceID,
				simulationController);
		// Must run before the per-package filtering below, because it writes the
		// "<package>.transport.simulate*" keys that filterPropertiesForPackage then strips to
		// plain "transport.simulate*".
		boolean simulating = prepareForSimulation(properties, metaData);
		if (simulating) {
			configuration.setSimulation(true);
		}

		// One snapshot is used for every package, so all license checks in this call see the same
		// state.
		Licenses licenses = ServiceManager.getInstance().getLicenseManager().getLicensesSnapshot();

		for (PackageMetaData packageMetaData: metaData.getPackages()) {
			Properties packageProperties = filterPropertiesForPackage(packageMetaData.getName(), properties);

			// An unlicensed package is silently left out of the configuration, except foundation,
			// whose absence aborts the whole build.
			if (!licenses.isPackageLicensed(dataSourceType, packageMetaData.getName())) {
				if ("foundation".equals(packageMetaData.getName())) {
					throw new FoundationLicenseException("Foundation package is not licensed for data source type "
							+ dataSourceType);
				}
				continue;
			}

			// Default depends on whether the package depends on another: independent packages are
			// on unless "enabled" says false, dependent ones are off unless "enabled" says true.
			// For example, a dependent package with no enabled key is built audit-only.
			boolean packageEnabled;
			if (packageMetaData.getDependency() == null) {
				packageEnabled = ((Boolean.parseBoolean(packageProperties.getProperty("enabled", Boolean.toString(true)))));
			} else {
				packageEnabled = Boolean.parseBoolean(packageProperties.getProperty("enabled", Boolean.toString(false)));
			}

			PackageConfiguration packageConfiguration;
			if (!packageEnabled) {
				packageConfiguration = createPackageForAuditOnly(configuration, packageMetaData.getName(),
						packageProperties, dataSourceType, licenses);
			} else {
				if (offlineTraining || simulating || simulationController != null) {
					packageConfiguration = createPackageForGuiSimulation(configuration, packageMetaData.getName(),
							packageProperties, dataSourceType, licenses, simulationController);
					// A null result means no recording was found for this package (offline
					// training without ip or zip, or no session from the controller), so the
					// package is not registered at all.
					if (packageConfiguration == null) {
						continue;
					}
				} else {
					packageConfiguration = createPackageNormally(configuration, packageMetaData.getName(),
							packageProperties, dataSourceType, licenses);
				}
			}
			configuration.registerPackageConfiguration(packageConfiguration);
		}

		return configuration;
	}

	/**
	 * Any key ending in transport.simulate with value "true" turns simulation on for all packages;
	 * the dir and file keys are matched by their longer suffixes so they never count as the flag.
	 * When several keys carry a dir or file, the one seen last in the table's iteration order
	 * wins. The properties argument is modified in place.
	 */
	private boolean prepareForSimulation(Properties properties, DataSourceMetaData metaData) {
		boolean simulating = false;
		String simulationFolder = null;
		String simulationFile = null;

		for (Entry<Object, Object> entry : properties.entrySet()) {
			if (((String)entry.getKey()).endsWith("transport.simulate")) {
				if (Boolean.parseBoolean((String)entry.getValue())) {
					simulating = true;
				}
			} else if (((String)entry.getKey()).endsWith("transport.simulate.dir")) {
				simulationFolder = (String)entry.getValue();
			} else if (((String)entry.getKey()).endsWith("transport.simulate.file")) {
				simulationFile = (String)entry.getValue();
			}
		}

		// For example "foundation.transport.simulate=true" plus
		// "foundation.transport.simulate.dir=/rec" also yields
		// "<other>.transport.simulate.dir=/rec" for every other package in the metadata.
		if (simulating) {
			for (PackageMetaData packageMetaData : metaData.getPackages()) {
				properties.setProperty(packageMetaData.getName() + ".transport.simulate", Boolean.TRUE.toString());
				properties.setProperty(packageMetaData.getName() + ".transport.simulate.dir", simulationFolder);
				properties.setProperty(packageMetaData.getName() + ".transport.simulate.file", simulationFile);
			}
		}
		return simulating;
	}

	/**
	 * Returns a configuration with metadata but no registered packages and no simulation
	 * controller.
	 */
	public DataSourceConfiguration createEmpty(long dataSourceType) throws FrameworkException {
		DataSourceMetaData metaData = lookupMetaData(dataSourceType);
		return new DataSourceConfiguration(metaData, dataSourceName, dataSourceID);
	}

	/**
	 * Builds a package straight from the given properties; the null session marks it as live, not
	 * replayed.
	 */
	public PackageConfiguration createPackageNormally(DataSourceConfiguration configuration,
			String packageName, Properties properties, long datasourceType, Licenses licenses) throws FrameworkException {
		PackageMetaData packageMetaData = lookupPackageMetaData(datasourceType, packageName);
		PackageConfiguration packageConfiguration = packageMetaData.instantiateConfiguration(
				configuration, dataSourceName, dataSourceID, properties, licenses);
		packageConfiguration.setSimulationSession(null);
		return packageConfiguration;
	}

	/**
	 * Builds every package in the descriptor without license filtering or the enabled check, so
	 * disabled and dependent packages are instantiated too.
	 */
	public DataSourceConfiguration createForStandalone(Properties properties,
			File deployDescriptor, Licenses licenses) throws FrameworkException, IOException {
        // Metadata is read directly from the given deploy descriptor rather than from the deploy
        // manager, with class loaders disabled.
        DataSourceMetaData metaData = DataSourceMetaData.createWithClassLoadersDisabled(deployDescriptor);

		DataSourceConfiguration configuration = new DataSourceConfiguration(metaData, dataSourceName, dataSourceID);

		for (PackageMetaData packageMetaData: metaData.getPackages()) {
			Properties packageProperties = filterPropertiesForPackage(packageMetaData.getName(), properties);
			PackageConfiguration packageConfiguration = packageMetaData.instantiateConfiguration(
					configuration, dataSourceName, dataSourceID, packageProperties, licenses);
			packageConfiguration.setSimulationSession(null);
			configuration.registerPackageConfiguration(packageConfiguration);
		}

		return configuration;
	}

	/**
	 * Marks the configuration as simulating but registers no packages.
	 */
	public DataSourceConfiguration createForStandaloneSimulation(File deployDescriptor) throws FrameworkException, IOException {
		DataSourceMetaData metaData = DataSourceMetaData.createWithClassLoadersDisabled(deployDescriptor);
		DataSourceConfiguration dataSourceConfiguration = new DataSourceConfiguration(metaData, this.dataSourceName, this.dataSourceID);
		dataSourceConfiguration.setSimulation(true);
		return dataSourceConfiguration;
	}

	/**
	 * Single-package variant: only the named package is instantiated and registered; the other
	 * packages stay in the metadata only.
	 */
	public DataSourceConfiguration createForStandalone(String packageName,
			Properties properties, File deployDescriptor, Licenses licenses) throws FrameworkException, IOException {
		Properties packageProperties = filterPropertiesForPackage(packageName, properties);

        DataSourceMetaData metaData = DataSourceMetaData.createWithClassLoadersDisabled(deployDescriptor);

		DataSourceConfiguration configuration = new DataSourceConfiguration(metaData, dataSourceName, dataSourceID);

		PackageMetaData packageMetaData = metaData.getPackage(packageName);
		PackageConfiguration packageConfiguration = packageMetaData.instantiateConfiguration(
				configuration, dataSourceName, dataSourceID, packageProperties, licenses);
		configuration.registerPackageConfiguration(packageConfiguration);
		packageConfiguration.setSimulationSession(null);

		return configuration;
	}

	/**
	 * Returns null when no recording is available, which create treats as "skip this package". The
	 * recording's stored properties become the package properties, with only enabled, poll and the
	 * filter settings taken from the current configuration.
	 */
	private PackageConfiguration createPackageForGuiSimulation(DataSourceConfiguration configuration,
			String packageName, Properties packageProperties, long datasourceType, Licenses licenses,
			SimulationController simulationController) throws FrameworkException {
		try {
			PackageMetaData packageMetaData = lookupPackageMetaData(datasourceType, packageName);
			// Defaults are filled into the live properties first, so poll and filter values read
			// below have their defaults when the user did not set them.
			fillInDefaultValues(packageMetaData, packageProperties);

			DSSessionFileReader session;

			// A controller supplies sessions itself; without one the zip is located from the
			// training or transport.simulate settings.
			if (simulationController != null) {
				session = simulationController.getPackageSimulation(packageName);
			} else {
				session = loadSimulationFile(packageMetaData, dataSourceName, packageProperties);
			}

			if (session == null) {
				return null;
			}

			// These writes go to the session's own properties object, so the overrides are
			// whatever the session returns and are not copied first.
			Properties effectiveProperties = session.getProperties();
			effectiveProperties.setProperty("enabled", Boolean.TRUE.toString());
			effectiveProperties.setProperty("poll", packageProperties.getProperty("poll"));

			String exclude = packageProperties.getProperty("filter.exclude");
			if (exclude != null) {
				effectiveProperties.setProperty("filter.exclude", exclude);
			}
			String includeExcludeType = packageProperties.getProperty("excludeincludetype");
			if (includeExcludeType != null) {
				effectiveProperties.setProperty("excludeincludetype", includeExcludeType);
			}

			// A recording made by a different data source type is rejected after the overrides are
			// written but before the package is instantiated.
			if (datasourceType != session.getDataSourceType()) {
				throw new FrameworkException("Trying to load ZIP file created by data source type "
						+ session.getDataSourceType() + " into data source type " + datasourceType);
			}

			// Records the version of the server doing the replay next to the recorded data.
			effectiveProperties.setProperty("system.simulated.version",
					ServiceManager.getInstance().getCommunicationManager().getServerVersion());
			String datasourceVersion = effectiveProperties.getProperty("datasource.version");
			if (datasourceVersion == null) {
				logger.error("Unable to extract System Server Version.");
			} else {
				// Takes the text between the first ':' and the first ',' and trims it; for a value
				// "vendor: netapp_api_performance.jar, v1" this gives
				// "netapp_api_performance.jar", which the map below turns into "netapp_api.jar".
				// With no ':' the start index becomes 0.
				String datasourceJarName =
						datasourceVersion.substring(datasourceVersion.indexOf(":") + 1,
								datasourceVersion.indexOf(",")).
						trim();
				if (OLD_PERF_JAR_TO_NEW_JAR_MAP_FOR_SIM.containsKey(datasourceJarName)) {
					datasourceJarName = OLD_PERF_JAR_TO_NEW_JAR_MAP_FOR_SIM.get(datasourceJarName);
				}

				// The version string is read from the manifest of the jar resolved by DeployUtils
				// and stored as datasource.simulated.version.
				CustomManifestInfo customManifestInfo = new CustomManifestInfo(
						DeployUtils.createOrGetJarURL(datasourceJarName), datasourceJarName);
				effectiveProperties.setProperty("datasource.simulated.version", customManifestInfo.getVersionString());
			}

			PackageConfiguration packageConfiguration = packageMetaData.instantiateConfiguration(
					configuration, dataSourceName, dataSourceID, effectiveProperties, licenses);
			packageConfiguration.setSimulationSession(session);

			return packageConfiguration;

		} catch (IOException e) {
			throw new FrameworkException("Failed to load simulation file", e);
		}
	}

	/**
	 * Builds a disabled package so its settings can still be inspected. Every mandatory attribute
	 * that is missing or empty gets a type-based placeholder so instantiation can proceed;
	 * packageProperties is modified in place.
	 */
	public PackageConfiguration createPackageForAuditOnly(DataSourceConfiguration configuration,
			String packageName, Properties packageProperties, long datasourceType, Licenses licenses)
					throws FrameworkException {
		PackageMetaData packageMetaData = lookupPackageMetaData(datasourceType, packageName);

		for (Attribute attribute: packageMetaData.getAttributes().values()) {
			String propertyName = attribute.getName();
			String propertyValue = packageProperties.getProperty(attribute.getName());

			// Only mandatory attributes are filled; optional empty values are passed on unchanged,
			// and types outside the five listed fall to the default case and stay empty.
			if (attribute.isMandatory() && (propertyValue == null || propertyValue.length() == 0)) {
				switch (attribute.getType()) {
				case STRING: packageProperties.setProperty(propertyName, "UNDEFINED"); break;
				case INTEGER: packageProperties.setProperty(propertyName, "0"); break;
				case BOOLEAN: packageProperties.setProperty(propertyName, "false"); break;
				case FLOAT: packageProperties.setProperty(propertyName, "0.0"); break;
				// Uses the first value returned by the enum set's iterator, so the placeholder
				// depends on that set's iteration order.
				case ENUM: packageProperties.setProperty(propertyName, attribute.getEnums().iterator().next()); break;
				default: break;
				} // end switch
			}
		}

		PackageConfiguration packageConfiguration = packageMetaData.instantiateConfiguration(
				configuration, dataSourceName, dataSourceID, packageProperties, licenses);
		packageConfiguration.setSimulationSession(null);
		return packageConfiguration;
	}

	/**
	 * Delegates to BasePackageConfiguration so defaults are applied by the same code used for
	 * normal packages.
	 */
	private void fillInDefaultValues(PackageMetaData packageMetaData,
			Properties packageProperties) throws FrameworkException {
		BasePackageConfiguration.fillInDefaultValues(packageMetaData, packageProperties);
	}

	/**
	 * Data source type, package name and licenses all come from the session, not from the caller,
	 * and the resulting package replays that session.
	 */
	public PackageConfiguration createPackageForUnitTestSimulation(DataSourceConfiguration configuration,
			DSSessionFileReader session, Properties propertiesToOverride) throws FrameworkException {
		Properties props = createProperties(session);
		// Overrides are applied after createProperties renames the version keys, so an override
		// always wins, including over the original.* keys.
		if (propertiesToOverride != null && !propertiesToOverride.isEmpty()) {
			props.putAll(propertiesToOverride);
		}
		PackageMetaData packageMetaData = lookupPackageMetaData(session.getDataSourceType(), session.getPackageName());
		PackageConfiguration packageConfiguration = packageMetaData.instantiateConfiguration(
				configuration, dataSourceName, dataSourceID, props, session.getLicenses());
		packageConfiguration.setSimulationSession(session);
		return packageConfiguration;
	}

	/**
	 * Unlike the unit-test path, the package metadata comes from the configuration's own metadata,
	 * so no deploy manager lookup or deployment happens.
	 */
	public PackageConfiguration createPackageForStandaloneSimulation(DataSourceConfiguration dsConfiguration,
			DSSessionFileReader session) throws FrameworkException {
		PackageMetaData packageMetaData = dsConfiguration.getMetaData().getPackage(session.getPackageName());
		Properties properties = createProperties(session);
		PackageConfiguration packageConfiguration = packageMetaData.instantiateConfiguration(
				dsConfiguration, dataSourceName, dataSourceID, properties, session.getLicenses());
		packageConfiguration.setSimulationSession(session);
		return packageConfiguration;
	}

	/**
	 * Common logic to create simulation properties
	 */
	private static Properties createProperties(DSSessionFileReader session) {
		// Working on a new Properties object keeps the renames and removals below out of the
		// session's own object.
		Properties properties = new Properties();
		properties.putAll(session.getProperties());

		// The recorded datasource version is kept only under original.datasource.version, so the
		// instantiated package does not see it under its usual key.
		String dataSourceVersion = (String)properties.remove("datasource.version");
		if (dataSourceVersion != null) {
			properties.setProperty("original.datasource.version", dataSourceVersion);
		}

		// system.code.version is preferred; system.server.version is only removed and renamed when
		// the code version is absent, otherwise it stays in the properties as recorded.
		String serverVersion = (String)properties.remove("system.code.version");
		if (serverVersion == null) {
			serverVersion = (String)properties.remove("system.server.version");
		}
		if (serverVersion != null) {
			properties.setProperty("original.system.server.version", serverVersion);
		}

		properties.remove("____");

		return properties;
	}

	/**
	 * Finds the recording for one package. In training mode it looks for "<package>_<ip>.zip" in a
	 * scenario directory and returns null when that cannot be found; otherwise it requires the
	 * transport.simulate settings and throws on any inconsistency.
	 */
	private DSSessionFileReader loadSimulationFile(PackageMetaData packageMetaData, String dataSourceName, Properties packageProperties)
	throws FrameworkException, IOException {
		// The training branch ignores the transport.simulate keys entirely and leaves them in
		// packageProperties.
		if (offlineTraining) {
			String packageKey = dataSourceName + "/" + packageMetaData.getName();
			logger.warn(packageKey + " - Running data source in training mode!");
			// The default scenario directory is "training/scenario" under the parent of the log
			// directory's parent; the offline.training.scenario.dir system property replaces it.
			String defaultDir = new File(ServiceManager.getInstance().getLogsManager().getLogDirectory().getParentFile().getParentFile(), "training/scenario").getAbsolutePath();
			File dir = new File(System.getProperty("offline.training.scenario.dir", defaultDir));
			if (!dir.exists()) {
				throw new FrameworkException("Offline training scenario for pacakge '" + packageKey
						+ "': dir (" + dir.getAbsolutePath() + ") does not exist");
			}
			if (!dir.isDirectory()) {
				throw new FrameworkException("Offline training scenario for package '" + packageKey
						+ "': dir (" + dir.getAbsolutePath() + ") is not a directory");
			}

			String ip = packageProperties.getProperty("ip");
			if (ip == null || ip.length() == 0) {
				logger.warn(packageKey + " - Offline training scenario for package '" + packageKey
						+ "': file cannot be found (ip property not set)");
				return null;
			}

			File simulateFile = new File(dir, packageMetaData.getName() + "_" + ip + ".zip");
			if (!simulateFile.exists()) {
				logger.warn(packageKey + " - Offline training scenario for package '" + packageKey
						+ "': file cannot be found (" + simulateFile.getAbsolutePath() + ")");
				return null;
			}

			return new LegacyDSSessionFileReader(simulateFile);
		} else {

			// The three keys are removed, not just read, so they are gone from packageProperties
			// once this returns; a missing flag parses as false and leads to the exception below.
			boolean transportSimulate = Boolean.parseBoolean((String)packageProperties.remove("transport.simulate"));
			String transportSimulateFile = (String)packageProperties.remove("transport.simulate.file");
			String transportSimulateDir = (String)packageProperties.remove("transport.simulate.dir");

			if (!transportSimulate) {
				throw new FrameworkException("Not in simulation mode (" + dataSourceName + " package '"
						+ packageMetaData.getName() + "')");
			}

			// Both the file name and the directory are required; the file itself is not checked
			// for existence here, only the directory.
			if ((transportSimulateFile == null) || (transportSimulateDir == null)) {
				throw new FrameworkException("Inconsistent simulation configuration for data source " + dataSourceName +
						" package '" + packageMetaData.getName() + "'");
			}

			File dir = new File(transportSimulateDir);
			if (!dir.exists() || !dir.isDirectory()) {
				throw new FrameworkException("Invalid configuration for simulation dir (does not exist or not a directory) - "
						+ transportSimulateDir);
			}

			File simulateFile = new File(dir, transportSimulateFile);
			DSSessionFileReader sessionFileReader = new LegacyDSSessionFileReader(simulateFile);
			// A zip recorded by another package is accepted only for dependent packages and the
			// two foundation packages, which take the first foundation recording inside it; any
			// other mismatch is an error.
			if (!sessionFileReader.getPackageName().equals(packageMetaData.getName())) {
				if (packageMetaData.getDependency() != null ||
						"foundation".equals(packageMetaData.getName()) ||
						"netappfoundation".equals(packageMetaData.getName()) ) {
					// recording belongs to another package: use the first foundation recording it contains
					try {
						DSSessionFileReader foundationReader = sessionFileReader.retrieveFirstFoundationRecording();
						if (foundationReader == null) {
							throw new FrameworkException("Unable to load simulation package: "
                                    + packageMetaData.getName()
									+ "! The provided simulation file does not contain enough information to reconstruct the desired package."
									+ " Check to confirm the datasource configuration is not attempting to run additional packages that are not present in the simulation file;"
									+ " for example, array performance on a foundation-only simulation.");
						}
						return foundationReader;
					} catch (IOException e) {
						throw new FrameworkException("Invalid configuration for simulation (failed to retrieve foundation recording from first sample)");
					} finally {
						// The outer reader is closed whether the foundation recording was found,
						// missing or failed to load, so only the returned foundationReader stays
						// in use.
						sessionFileReader.close();
					}
				}

				throw new FrameworkException(
						"Invalid configuration for simulation (recording created by package we do not know how to simulate) - "
								+ sessionFileReader.getPackageName());
			}

			return sessionFileReader;
		}
	}

	/**
	 * On a miss the type is deployed from the server and looked up once more; only a second miss
	 * throws.
	 */
	private DataSourceMetaData lookupMetaData(long datasourceType) throws FrameworkException {
		DataSourceMetaData dataSourceMetaData = ServiceManager.getInstance().getDeployManager().lookup(datasourceType);
		if (dataSourceMetaData == null) {
			// a type not deployed yet (a recording replayed against the server) is deployed from the server
			ServiceManager.getInstance().getDeployManager().deployDatasources(datasourceType);
			dataSourceMetaData = ServiceManager.getInstance().getDeployManager().lookup(datasourceType);
		}
		if (dataSourceMetaData == null) {
			throw new FrameworkException("Could not find DS meta data for data source type "
					+ datasourceType + " (check if data source type was deployed correctly)");
		}
		return dataSourceMetaData;
	}

	/**
	 * Goes through lookupMetaData each time, so a package lookup can also trigger deployment of
	 * its data source type.
	 */
	private PackageMetaData lookupPackageMetaData(long datasourceType, String packageName) throws FrameworkException {
		PackageMetaData packageMetaData = lookupMetaData(datasourceType).getPackage(packageName);
		if (packageMetaData == null) {
			throw new FrameworkException("Could not find package meta data for data source type "
					+ datasourceType + " package " + packageName + " (check datasource deploy descriptor file)");
		}
		return packageMetaData;
	}

	/**
	 * Builds a new Properties holding only this package's keys with "<package>." stripped, plus
	 * every "datasource." key unchanged; for example "foundation.ip" becomes "ip" for foundation
	 * and is dropped for other packages. The input is not modified.
	 */
	private Properties filterPropertiesForPackage(String packageName, Properties properties) {
		Properties propsForPackage = new Properties();
		String packagePrefix = packageName + ".";


		for (Entry<Object, Object> entry: properties.entrySet()) {
			String key = (String)entry.getKey();

			if (key.startsWith(packagePrefix)) {
				propsForPackage.put(key.substring(packagePrefix.length()), entry.getValue());
			} else if (key.startsWith("datasource.")) {
				propsForPackage.put(key, entry.getValue());
			}
		}

		// Runs after the loop, so the netappfoundation simulation settings override any package's
		// own transport.simulate values and are given to every package, not just netappfoundation.
		String isSimulating = properties.getProperty("netappfoundation.transport.simulate");
		if (isSimulating != null) propsForPackage.put("transport.simulate", isSimulating);

		String simulatingDir = properties.getProperty("netappfoundation.transport.simulate.dir");
		if (simulatingDir != null) propsForPackage.put("transport.simulate.dir", simulatingDir);

		String simulatingFile = properties.getProperty("netappfoundation.transport.simulate.file");
		if (simulatingFile != null) propsForPackage.put("transport.simulate.file", simulatingFile);

		return propsForPackage;
	}
}
