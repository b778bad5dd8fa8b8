package com.seldania.sanscreen.acquisition.framework.standalone;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.ConfigurationFactory;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.Attribute;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.DataSourceMetaData;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

/**
 * Used by standalone acquisition units to process runtime configuration and help functionality. (only for
 * Foundation, Cloud and Integration packages)
 */
public abstract class Standalone {
	
	/**
	 * The current version of the Standalone poller.
	 */
	private static final String VERSION = "Standalone v.2.0";

	/**
	 * Reference to the logger object.
	 */
	private static final Logger logger = LogManager.getLogger(Standalone.class);

	/*
	 * Object will hold all the standalone specific properties.
	 */
	protected Map<String, PropertyDetails> standaloneProperties = new HashMap<>();

	/**
	 * Keys are the option names accepted on the command line and listed in the usage text. Being a
	 * HashMap, their order in the usage text is not fixed.
	 */
	protected Standalone() {
		standaloneProperties.put("xml", new PropertyDetails("xml", "Deploy Descriptor file", "", true));

		standaloneProperties.put("datasource", new PropertyDetails("datasource", "Standalone", "Data source name", true));

		standaloneProperties.put("packages", new PropertyDetails("packages", "foundation", "Comma seperated list of packages to run", true));
		standaloneProperties.put("help", new PropertyDetails("help", Boolean.FALSE.toString(), "Help", false));
		standaloneProperties.put("level", new PropertyDetails("level", Level.ERROR.toString(), "Log level: error|warn|info|debug", false));
	}

	/**
	 * Runs the packages of the poll description once, through a data source made from its
	 * configuration.
	 *
	 * @param pollDesc what to poll, as initConfiguration gives it
	 */
	public abstract void runPackage(PollDescription pollDesc) throws FrameworkException, DataSourceErrorException;

	/**
	 * Responsible for all standalone common initialization steps. For example, command line arguments processing and
	 * configuration. Configuration included here is only for Foundation, Cloud and Integration packages.
	 * 
	 * @param args
	 *            system command line arguments.
	 * @return the standalone runtime configuration.
	 */
	public PollDescription initConfiguration(Licenses licenses, String[] args) throws FrameworkException, IOException {
		return initConfiguration(licenses, args, null);
	}

	/**
	 * Responsible for all standalone common initialization steps. For example, command line arguments processing and
	 * configuration. Configuration included here is only for Foundation, Cloud and Integration packages.
	 * 
	 * @param args
	 *            system command line arguments.
	 * @param initialConfiguration
	 *            the initial configuration to start with.
	 * @return the standalone runtime configuration.
	 */
	public PollDescription initConfiguration(Licenses licenses, String[] args, Properties initialConfiguration) throws FrameworkException, IOException {
		// The initial configuration is applied first and command-line options override it. The
		// logger is set before any later step can log.
		Properties properties = createPropertiesFromCommandLineArgs(args, initialConfiguration);
		initLogger(getLogLevel(properties));
		// This runs before the help check, so even -help needs an existing -xml file, because the
		// usage text is read from it.
		File deployDescriptor = extractDeployDescriptorPath(properties.getProperty("xml"));
		// Throws an unchecked exception, not a FrameworkException, when the first package is not a
		// foundation, cloud or integration one.
		Set<String> packages = figureOutPackages(properties);

		String helpOption = properties.getProperty("help");
		if (helpOption != null && Boolean.parseBoolean(helpOption)) {
			printUsage(deployDescriptor, packages);
			// Callers get null both for a help run and for a configuration failure.
			return null;
		}

		try {
			ConfigurationFactory factory = new ConfigurationFactory(properties.getProperty("datasource", "standalone"), 1L);
			DataSourceConfiguration configuration = null;

			// Packages come in command-line order. The first one builds the configuration, and
			// each later one only adds its package configuration to it.
			for (String packageName : packages) {
				if (configuration == null) {
					configuration = factory.createForStandalone(packageName, properties, deployDescriptor, licenses);
					PackageConfiguration packageConfiguration = configuration.getPackageConfiguration(packageName);
					if (packageConfiguration == null) {
						throw new FrameworkException("Package " + packageName + " not defined for data source!");
					}
					if (!packageConfiguration.isEnabled()) {
						throw new FrameworkException("Package " + packageName + " not enabled for data source!");
					}

				} else {
					DataSourceConfiguration tempConfiguration = factory.createForStandalone(properties, deployDescriptor, licenses);
					// The package reaches the packages it depends on (the foundation, with what its
					// polls found) through its own data source configuration: the one they run in.
					configuration.getPackageConfigurations().values().forEach(tempConfiguration::registerPackageConfiguration);
					PackageConfiguration packageConfiguration = tempConfiguration.getPackageConfiguration(packageName);
					if (packageConfiguration == null) {
						throw new FrameworkException("Package " + packageName + " not defined for data source!");
					}
					if (!packageConfiguration.isEnabled()) {
						throw new FrameworkException("Package " + packageName + " not enabled for data source!");
					}
					// Only the package configuration is taken from the temporary configuration;
					// the rest of it is dropped.
					configuration.registerPackageConfiguraiton(packageConfiguration);
				}
			}

			return new PollDescription(packages, configuration);
		} catch (FrameworkException e) {
			// Only configuration errors become a null result here. Bad arguments, a missing
			// descriptor, a bad first package and IOException reach the caller.
			logger.error("Unable to generate valid configuration", e);
			return null;
		}
	}

	/**
	 * Allows to specify a comma separated list of packages to run.
	 * 
	 * @param properties
	 *            the properties holding the packages option.
	 * @return the trimmed package names, in the order given.
	 */
	private Set<String> figureOutPackages(Properties properties) {
		// For example, "foundation, perf" gives {"foundation", "perf"}. An empty value gives one
		// empty name and fails the check below. The first name is tested untrimmed and by
		// substring.
		String[] packageNames = properties.getProperty("packages", "foundation").split(",");

		/*
		 * The first package listed must be a foundation, cloud or integration package.
		 */
		if ((packageNames.length == 0
				|| (!packageNames[0].contains("foundation")
					&& !packageNames[0].contains("cloud")
					&& !packageNames[0].contains("integration")))) {
			throw new RuntimeException("Foundation, Cloud, or Integration package is not specified first or at all.");
		}

		// Keeps the given order, which the first-package rule and the usage title depend on, and
		// drops repeated names.
		Set<String> packages = new LinkedHashSet<>();
		for (String packageName : packageNames) {
			packages.add(packageName.trim());
		}

		return packages;
	}

	private File extractDeployDescriptorPath(String deployDesciptorPath) throws FrameworkException {
		// Fails on a blank path. Below, only existence is tested, not whether the path is a
		// regular file.
		if (deployDesciptorPath == null || deployDesciptorPath.trim().length() == 0) {
			throw new FrameworkException("xml is a mandatory attribute");
		}

		File deployDescriptor = new File(deployDesciptorPath);

		/*
		 * existence test for deploy descriptor.
		 */
		if (!deployDescriptor.exists()) {
			throw new FrameworkException("Could not find deploy descriptor " + deployDescriptor.getAbsolutePath());
		}

		return deployDescriptor;
	}

	/**
	 * This method is called during the start of the program. It sets the level of the root logger and updates the
	 * loggers.
	 */
	protected static void initLogger(Level logLevel) {
		/*
		 * We need to re-initiate the logger since it needs the command line parameter only available only now.
		 * This is required only for standalone runs and not for the platform
		 */
		final LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		final Configuration config = ctx.getConfiguration();
		final LoggerConfig loggerConfig = config.getRootLogger();
		// Changes the root level in the active configuration. Loggers without their own configured
		// level follow it once updateLoggers runs.
		loggerConfig.setLevel(logLevel);
		ctx.updateLoggers();
	}

	/**
	 * Get the log level from the command line properties.
	 * 
	 * @param cmdProperties
	 *            the command line properties.
	 * 
	 * @return the {@link Level} of logging from the properties, or {@link Level#INFO} if not set.
	 */
	protected final Level getLogLevel(Properties cmdProperties) {
		if ((cmdProperties != null) && (cmdProperties.containsKey("level"))) {
			// Level.toLevel gives DEBUG for a name it does not recognize. INFO is used only when
			// no level option is present at all.
			return Level.toLevel(cmdProperties.getProperty("level"));
		}
		return Level.INFO;
	}

	/**
	 * Given the command line arguments entered by the end user, this method helps produce a list of properties.
	 * 
	 * @param args
	 * @return
	 */
	protected final Properties createPropertiesFromCommandLineArgs(String args[], Properties initialConfiguration) throws FrameworkException {

		Properties properties = new Properties();
		if (initialConfiguration != null) {
			properties.putAll(initialConfiguration);
		}

		for (String token : args) {
			/*
			 * Help option does not necessarily have to be mandatory.
			 */
			if (token.indexOf("-help") != -1) {
				properties.setProperty("help", Boolean.TRUE.toString());
				continue;
			}

			int dash = token.indexOf("-");
			if (dash == -1) {
				throw new FrameworkException("Option entered: [" + token + "] do not have prefix '-' (dash) char.");
			}

			int equal = token.indexOf("=");
			if (equal == -1) {
				throw new FrameworkException("Equal sign not found in option entered: [" + token + "]");
			}

			// The name runs from the first dash to the first equals sign and the value is the
			// rest, so "-xml=a=b.xml" sets xml to "a=b.xml". A repeated option keeps its last
			// value.
			String optionName = token.substring(dash + 1, equal);
			String optionValue = token.substring(equal + 1);

			properties.setProperty(optionName, optionValue);
		}
		return properties;
	}

	/**
	 * This method prints out the usage instructions to the console in case the help argument has been set.
	 * 
	 * @param deployDescriptor
	 * @param packages
	 */
	protected final void printUsage(File deployDescriptor, Set<String> packages) throws FrameworkException, IOException {

		StringBuilder sb = new StringBuilder(5000);
		// The whole text is built in one buffer and printed once.
		DataSourceMetaData dataSourceMetaData = DataSourceMetaData.createWithClassLoadersDisabled(deployDescriptor);

		printCopyRight(sb, dataSourceMetaData);
		printUsageTitle(sb, packages);
		printDetailedUsage(sb, dataSourceMetaData, packages);

		System.out.println(sb.toString());
	}

	private void printCopyRight(StringBuilder sb, DataSourceMetaData metaData) {
		Calendar cal = new GregorianCalendar();
		int currentYear = cal.get(Calendar.YEAR);
		sb.append("------------------------------------------------------------").append("\n");
		sb.append("COPYRIGHT 2000 to ").append(currentYear).append(" by Example Corp. All rights reserved.").append("\n");
		sb.append("Data source type ").append(metaData.getName()).append(" - ").append(metaData.getDescription()).append("\n");
		sb.append("Standalone version ").append(VERSION).append("\n");
		sb.append("------------------------------------------------------------").append("\n");

	}

	private void printUsageTitle(StringBuilder sb, Set<String> packages) {
		// The last listed package names the script, so {foundation, perf} gives "perf.bat". After
		// figureOutPackages the set is never empty.
		final String packageName = packages.toArray()[packages.size() - 1].toString().toLowerCase();
		sb.append("\n").append("Usage").append("\n").append("=====").append("\n");
		sb.append(packageName).append(".bat [-options=args...]").append("\n");
	}

	/**
	 * Print detailed usage for both standalone and datasource attributes.
	 * 
	 * @param sb
	 * @param dataSourceMetaData
	 * @param packages
	 * @throws FrameworkException
	 */
	private void printDetailedUsage(StringBuilder sb, DataSourceMetaData dataSourceMetaData, Set<String> packages) throws FrameworkException {

		sb.append("\n").append("Where").append("\n").append("=====").append("\n");

		// This first pass checks that every package exists before anything is printed, and finds
		// one shared column width. The width is the longest attribute or standalone name, plus the
		// package name, plus one for the dot. For example, package "foundation" with longest name
		// "password" gives 10 + 8 + 1 = 19.
		int longestAttributeName = 0;
		for (final String packageName : packages) {

			final PackageMetaData packageMetaData = dataSourceMetaData.getPackage(packageName);
			if (packageMetaData == null) {
				throw new FrameworkException("Package " + packageName + " is not defined for data source");
			}
			Map<String, Attribute> attributes = packageMetaData.getAttributes();
			int max = maxAttrName(attributes, standaloneProperties) + packageMetaData.getName().length() + 1;
			longestAttributeName = Math.max(longestAttributeName, max);
		}

		printStandaloneAttributesUsage(sb, longestAttributeName);

		for (final String packageName : packages) {

			// Cannot be null here, because the first loop already threw for unknown packages.
			final PackageMetaData packageMetaData = dataSourceMetaData.getPackage(packageName);
			printDataSourceAttributesUsage(sb, packageMetaData.getName(), packageMetaData.getAttributes(), longestAttributeName);

		}

		sb.append("\n");
	}

	private void printStandaloneAttributesUsage(StringBuilder sb, int max) {
		for (PropertyDetails propertyDesc : standaloneProperties.values()) {

			// Standalone names are padded to the same width so the " : " column lines up with the
			// package rows.
			sb.append(appendSpaces(propertyDesc.getName(), max)).append(" : ");
			if (propertyDesc.isMandatory()) {
				sb.append("(mandatory) ");
			}

			sb.append(propertyDesc.getDescription());

			String defaultValue = propertyDesc.getDefaultValue();
			if (defaultValue != null && defaultValue.length() > 0) {
				sb.append(" (default=").append(defaultValue).append(")");
			}

			sb.append("\n");
		}
	}

	private void printDataSourceAttributesUsage(StringBuilder sb, String packageName, Map<String, Attribute> attributes, int max) {
		for (Attribute attribute : attributes.values()) {

			sb.append(appendSpaces(packageName + "." + attribute.getName(), max)).append(" : ");
			if (attribute.isMandatory()) {
				sb.append("(mandatory) ");
			}
			sb.append(attribute.getDescription());

			String defaultValue = attribute.getValue();
			if (defaultValue != null && defaultValue.length() > 0) {
				sb.append(" (default=").append(defaultValue).append(")");
			}

			sb.append("\n");
		}
	}

	private int maxAttrName(Map<String, Attribute> attributes, Map<String, PropertyDetails> standaloneProperties) {
		int max = 0;
		for (Attribute attribute : attributes.values()) {
			max = Math.max(max, attribute.getName().length());
		}

		for (String propertyName : standaloneProperties.keySet()) {
			max = Math.max(max, propertyName.length());
		}

		return max;
	}

	/**
	 * Pads on the right to max characters, so ("xml", 6) gives "xml   ". A longer name is returned
	 * unchanged.
	 */
	private String appendSpaces(String attrName, int max) {
		StringBuilder sb = new StringBuilder(max);
		sb.append(attrName);
		int spaces = max - attrName.length();
		while (spaces-- > 0) {
			sb.append(" ");
		}

		return sb.toString();
	}

	protected static final class PropertyDetails {
		private String name , defaultValue , description;
		private boolean mandatory;

		public PropertyDetails(String name , String value , String description , boolean mandatory) {
			this.name = name;
			this.defaultValue = value;
			this.description = description;
			this.mandatory = mandatory;
		}

		public String getName() {
			return name;
		}

		public final String getDefaultValue() {
			return defaultValue;
		}

		public final String getDescription() {
			return description;
		}

		public boolean isMandatory() {
			return mandatory;
		}

	}

	/**
	 * Holds the packages to poll and the data source configuration of a standalone poller.
	 */
	protected static final class PollDescription {

		private final Set<String> packages;
		private final DataSourceConfiguration configuration;

		public PollDescription(Set<String> packageName , DataSourceConfiguration configuration) {
			this.packages = packageName;
			this.configuration = configuration;
		}

		public final Set<String> getPackages() {
			return packages;
		}

		public final DataSourceConfiguration getConfiguration() {
			return configuration;
		}
	}
}
