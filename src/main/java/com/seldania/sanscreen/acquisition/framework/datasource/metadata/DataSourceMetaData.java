/*
 * Turns a data source deployment descriptor XML into header values, a vendor model section and
 * per-package metadata. The XML can come from a jar entry, a classpath resource or a plain file.
 * The private constructor works in a fixed order: parse the XML; read dataSourceType, name and
 * description; build the VendorModelSection; create each PackageMetaData keyed by name; sort the
 * packages with PackageDependencyComparator; then initialize class loaders in that sorted order.
 * Because a package's loader takes its dependency's loader as parent, that order decides whether
 * the dependency's loader already exists. closeClassLoader releases the loaders in the same order.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.metadata;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.sun.org.apache.xerces.internal.parsers.SAXParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Represents a DataSource management configuration, supplied in the form of a deployment XML file that gets packed with the various
 * DataSource jars.
 */

public class DataSourceMetaData {

	private static final Logger logger = LogManager.getLogger(DataSourceMetaData.class);

	/* meta data */
	private final long dataSourceType;

	private final String name;

	private final String description;

	private final VendorModelSection vendorModels;

	/** map of packages that are part of this DataSource */
	private final Map<String, PackageMetaData> packages = new HashMap<String, PackageMetaData>();

	/** packages sorted by load order */
	private final PackageMetaData[] packagesOrdered;

	/**
	 * Creates a DataSourceMetaData using a InputStream created from supplied Jar file reference.
	 * @param datasourceJarFile - Jar File
	 * @param datasourceConfigXmlName - Full path to Xml file within Jar
	 * @return - DataSourceMetaData object.
	 * @throws FrameworkException
	 */
	public static DataSourceMetaData createMetaData(File datasourceJarFile, String datasourceConfigXmlName) throws FrameworkException {
		// Any failure, from opening the jar or the entry through to building the metadata, is
		// rethrown as a FrameworkException naming both the XML entry and the jar.
		try
		{
			try (JarFile datasourceJar  = new JarFile(datasourceJarFile))
			{
				JarEntry xmlEntry = datasourceJar.getJarEntry(datasourceConfigXmlName);
				final InputStream datasourceXmlInputStream = datasourceJar.getInputStream(xmlEntry);
				// The constructor reads the whole stream before try-with-resources closes the jar,
				// so the entry stream is still open while it is parsed. Class loaders are enabled
				// here.
				return new DataSourceMetaData(datasourceJarFile.getPath(), datasourceXmlInputStream, false);
			}
		}
		catch (Exception e)
		{
			throw new FrameworkException(
					String.format("Failed to get InputStream on config xml %s from datasource jar %s. %s",
							datasourceConfigXmlName, datasourceJarFile.getName(), e.getMessage()), e);
		}
	}

	/**
	 * Creates a DataSourceMetaData using a InputStream created from supplied resource name.
     * @param deployResourceName - resource name of Xml file
     * @return - DataSourceMetaData object.
     * @throws FrameworkException
     */
	public static DataSourceMetaData createMetaData(String deployResourceName) throws FrameworkException {
		// Class.getResourceAsStream resolves a name without a leading '/' relative to this class's
		// package. This path builds metadata with class loaders disabled.
		return new DataSourceMetaData(deployResourceName, DataSourceMetaData.class.getResourceAsStream(deployResourceName), true);

	}

	public static DataSourceMetaData createWithClassLoadersDisabled(File deployDescriptor) throws FrameworkException,
			IOException {
		// The FileInputStream is closed by the constructor's finally block, not here.
		return new DataSourceMetaData(deployDescriptor.getPath(), new FileInputStream(deployDescriptor), true);
	}

	private DataSourceMetaData(String path, InputStream deployeeIn, boolean disableClassLoaders) throws FrameworkException {

		try {
			Element root = parseDeployDescriptor(deployeeIn, path);

			// read header data
			Element datasourceType = root.getChild("dataSourceType");
			if (datasourceType == null) {
				throw new FrameworkException("Missing 'dataSourceType' element in deployee xml " + path);
			}
			// getTextNormalize trims and collapses whitespace, so "  42 " gives 42. Non-numeric
			// text throws NumberFormatException, which is not a FrameworkException, so the catch
			// below does not log it.
			this.dataSourceType = Long.parseLong(datasourceType.getTextNormalize());

			Element name = root.getChild("name");
			if (name == null) {
				throw new FrameworkException("Missing 'name' element in deployee xml " + path);
			}
			this.name = name.getTextNormalize();

			Element description = root.getChild("description");
			if (description == null) {
				throw new FrameworkException("Missing 'description' element in deployee xml " + path);
			}
			this.description = description.getTextNormalize();

			// collect supported vendor models
			vendorModels = new VendorModelSection(this, root);

			// read packages
			List<Element> packageDescriptors = root.getChildren("package");
			// A descriptor must declare at least one package.
			if (packageDescriptors.size() == 0) {
				throw new FrameworkException("No packages defined in deploy descriptor " + path);
			}

			for (Element packageRootElement : packageDescriptors) {
				PackageMetaData packageMetaData = PackageMetaData.create(this, packageRootElement, disableClassLoaders);
				// Packages are keyed by name, so if two share a name only the last one stays in
				// the map and in the sorted array.
				this.packages.put(packageMetaData.getName(), packageMetaData);
			}

			// figure out dependency
			packagesOrdered = figureOutDependencyOrder();
			// Loaders are created in dependency-sorted order; see the overview for why.
			for (PackageMetaData packageMetaData : packagesOrdered) {
				packageMetaData.initializeClassLoaders(disableClassLoaders);
			}
		} catch (FrameworkException e) {
			logger.error("Meta Data - Failed to load config from datasource " + path, e);
			throw e;
		} finally {
			// Runs on success and failure alike, so every factory method leaves stream closing to
			// this constructor.
			IOUtils.closeQuietly(deployeeIn);
		}
	}

	private PackageMetaData[] figureOutDependencyOrder() {
		// Sorts a fresh array, so the packages map keeps its own unordered view.
		PackageMetaData[] packagesOrdered = new PackageMetaData[packages.size()];
		packages.values().toArray(packagesOrdered);

		// dependency sort
		Arrays.sort(packagesOrdered, PackageDependencyComparator.INSTANCE);

		return packagesOrdered;
	}

	/**
	 * Builds a JDOM document using the named Xerces SAX parser and returns its root element.
	 * IOException and JDOMException are both wrapped into a FrameworkException carrying the path.
	 */
	public static Element parseDeployDescriptor(InputStream deployeeIn, String path) throws FrameworkException {
		Element root;
		try {
			SAXBuilder builder = new SAXBuilder(SAXParser.class.getName());
			// do not resolve external entities or DTDs
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = builder.build(deployeeIn);
			root = doc.getRootElement();
			if (logger.isDebugEnabled()) {
				logger.debug("Data source type - Parsed deploy file at " + path);
			}
		} catch (IOException | JDOMException e) {
			throw new FrameworkException("Failed to parse config XML from datasource jar " + path + ". " + e.getMessage(), e);
		}
		return root;
	}

	public final VendorModelSection getVendorModels() {
		return vendorModels;
	}

	public final long getDataSourceType() {
		return dataSourceType;
	}

	public final String getName() {
		return name;
	}

	public final String getDescription() {
		return description;
	}

	/**
	 * Returns the internal array itself, in load order, so a change to it by the caller changes
	 * this object's order.
	 */
	public final PackageMetaData[] getPackages() {
		return packagesOrdered;
	}

	/**
	 * Returns null for a name not declared in the descriptor.
	 */
	public final PackageMetaData getPackage(String name) {
		return packages.get(name);
	}

	@Override
	public final String toString() {
		return "[" + getDataSourceType() + "] " + getName() + " - " + getDescription();
	}

	/**
	 * Closes every package's loader in the same dependency order they were created.
	 */
	public void closeClassLoader() {
		for (PackageMetaData packageMetaData : packagesOrdered) {
			packageMetaData.closePackageClassLoader();
		}
	}

}
