/*
 * Reads a package's implementation element and later owns that package's class loader. The element
 * holds two mandatory class names and a list of packageJar entries, at most one marked main. The
 * constructor validates the element, collects the jar names and reads the main jar's manifest
 * version. initializeClassLoaders must run before getPackageImplementationClass or
 * instantiateConfiguration, because both load classes through packageClassLoader. The loader's
 * parent is the root loader, or the loader of the package named as dependency.
 * closePackageClassLoader closes the loader and then each package jar file.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.metadata;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.mgmt.DeployManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.util.DeployUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdom.Element;

class ImplementationSection implements Serializable {

	private static final Logger logger = LogManager.getLogger(ImplementationSection.class);

	private static final long serialVersionUID = 0L;

	/**
	 * Jar names in declared order, leaving out any the deploy manager reports as already
	 * root-loaded when not standalone.
	 */
	private final List<String> packageJars = new ArrayList<String>();

	/**
	 * Stays null until a packageJar with main="true" is read; a second main jar throws.
	 */
	private String mainJar;

	private String version;

	private final String configurationClassName;

	private final String packageImplementationClass;

	/**
	 * Null until initializeClassLoaders runs, and set back to null after a successful close.
	 */
	private ClassLoader packageClassLoader = null;

	private final PackageMetaData packageMetaData;

	ImplementationSection(PackageMetaData packageMetaData, Element packageElement) throws FrameworkException {
		this.packageMetaData = packageMetaData;

		Element implementationElement = packageElement.getChild("implementation");
		if (implementationElement == null) {
			throw new FrameworkException("Missing mandatory element 'implementation' under 'package' " + packageMetaData.getName());
		}

		// JDOM returns null for a missing attribute, which is what makes this check work.
		configurationClassName = implementationElement.getAttributeValue("configurationClass");
		if (configurationClassName == null) {
			throw new FrameworkException(
					"Mandatory attribute 'configurationClass' is missing from 'implementation' section for package "
							+ packageMetaData.getName());
		}

		packageImplementationClass = implementationElement.getAttributeValue("packageImplementationClass");
		if (packageImplementationClass == null) {
			throw new FrameworkException("Mandatory attribute 'packageImplementationClass' is missing from 'implementation' section for package "
					+ packageMetaData.getName());
		}

		// Must run after packageImplementationClass is assigned, because its root-loader log
		// message uses that name.
		readClassLoadingConfiguration(implementationElement);
	}

	final void initializeClassLoaders(boolean disableClassLoaders) throws FrameworkException {

		// In disabled mode no new loader is made: the package shares the root loader, and its jar
		// list is not loaded separately.
		if (disableClassLoaders) {
			logger.info("Package " + packageMetaData.getName() + " - Loading with class loaders disabled (standalone mode)");
			packageClassLoader = getRootLoader();
		} else {
			packageClassLoader = instantiateClassLoader(packageMetaData.getName(), packageJars, figureOutParentClassLoader());
		}
	}

	final String getMainJar() {
		return mainJar;
	}

	final List<String> getPackageJars() {
		return Collections.unmodifiableList(packageJars);
	}

	private ClassLoader getRootLoader() {
		boolean standAlone = ServiceManager.getInstance().isStandalone();
		// Not standalone: the deploy manager's root loader. Standalone: the loader that loaded the
		// ServiceManager class.
		return !standAlone ? ServiceManager.getInstance().getDeployManager().getRootLoader() : ServiceManager
				.getInstance().getClass().getClassLoader();
	}

	private ClassLoader figureOutParentClassLoader() throws FrameworkException {
		if (packageMetaData.getDependency() == null) {
			return getRootLoader();
		} else {
			// The dependency is looked up by name within the same data source. Its loader is used
			// as parent, so that package must already be initialized.
			PackageMetaData parentPackage = packageMetaData.getDataSourceMetaData().getPackage(packageMetaData.getDependency());
			if (parentPackage == null) {
				throw new FrameworkException("Package " + packageMetaData.getName() + " dependencies not found ("
						+ packageMetaData.getDependency() + ")");
			}
			return parentPackage.getPackageClassLoader();
		}
	}

	Class getPackageImplementationClass() throws FrameworkException, ClassNotFoundException {
		// loadClass throws ClassNotFoundException to the caller for an unknown name. A class that
		// loads but does not implement Package becomes a FrameworkException.
		Class aClass = packageClassLoader.loadClass(packageImplementationClass);
		if (aClass != null
				&& com.seldania.sanscreen.acquisition.framework.datasource.Package.class.isAssignableFrom(aClass)) {
			return aClass;
		} else {
			throw new FrameworkException("Package configuration class " + packageImplementationClass + " does not derive from Package");
		}
	}

	private ClassLoader instantiateClassLoader(String name, List<String> jars, ClassLoader parent) throws FrameworkException {
		URL[] urls = new URL[jars.size()];
		int j = 0;
		for (String jarName : jars) {
			try {
				// Wraps each jar's URL as "jar:" + URL + "!/", which points at the root of the
				// archive.
				urls[j] = new URL("jar:" + DeployUtils.createOrGetJarURL(jarName).toURI().toURL().toString() + "!/");
			} catch (MalformedURLException e) {
				throw new FrameworkException("Failed to load jar " + jarName, e);
			}
			j++;

			if (logger.isDebugEnabled()) {
				logger.info(packageMetaData.getName() + " - jar loaded : " + jarName);
			}
		}

		// Clean the urls to be loaded by eliminating ones used in parent.
		if(parent instanceof DataSourceInstanceClassLoader) {
			DataSourceInstanceClassLoader dsp = (DataSourceInstanceClassLoader)parent;
			List<URL> keep = new ArrayList<>(urls.length);
			for(URL url: urls) {
				if(!dsp.referencesURL(url)) {
					keep.add(url);
				}
			}
			urls = keep.toArray(new URL[keep.size()]);
		}
		return new DataSourceInstanceClassLoader(name, urls, parent);
	}

	/**
	 * Reflectively creates the package configuration. It first tries the six-argument constructor
	 * that takes Licenses, then, only if that constructor does not exist, the five-argument one.
	 */
	PackageConfiguration instantiateConfiguration(DataSourceConfiguration configuration, String dataSourceName, long dataSourceID,
			Properties properties, Licenses licenses) throws FrameworkException {
		Class packageConfigurationClass;
		try {
			packageConfigurationClass = packageClassLoader.loadClass(configurationClassName);

			if (packageConfigurationClass == null || !PackageConfiguration.class.isAssignableFrom(packageConfigurationClass)) {
				throw new FrameworkException("Package configuration class " + configurationClassName
						+ " for data source " + dataSourceName + " does not derive from PackageConfiguration");
			}

		} catch (ClassNotFoundException e) {
			throw new FrameworkException("Could not load implementation class " + configurationClassName + " for data source " + dataSourceName,
					e);
		}

		try {
			Class[] constructorSignature = new Class[] { DataSourceConfiguration.class, PackageMetaData.class, String.class, long.class,
					Properties.class, Licenses.class };
			Constructor constructor = packageConfigurationClass.getConstructor(constructorSignature);
			// dataSourceID is autoboxed to Long here; reflection unboxes it for the long
			// parameter.
			Object[] constructorValues = new Object[] { configuration, packageMetaData, dataSourceName, dataSourceID, properties, licenses };

			return (PackageConfiguration) constructor.newInstance(constructorValues);
		} catch (Throwable e) {
			
			// Package configurations without a Licenses constructor argument
			// fall back to the constructor without it.
			if(e instanceof NoSuchMethodException) {
				// Only NoSuchMethodException reaches this fallback. An exception thrown inside the
				// constructor arrives as InvocationTargetException and takes the else branch,
				// where it is logged and wrapped.
				try {
					Class[] constructorSignature = new Class[] { DataSourceConfiguration.class, PackageMetaData.class, String.class, long.class,
							Properties.class };
					Constructor constructor = packageConfigurationClass.getConstructor(constructorSignature);
					Object[] constructorValues = new Object[] { configuration, packageMetaData, dataSourceName, dataSourceID, properties };

					return (PackageConfiguration) constructor.newInstance(constructorValues);
				}
				catch(Throwable e2) {
					// A fallback failure is wrapped without being logged here.
					throw new FrameworkException("Failed to instantiate data source " + dataSourceName, e2);
				}
			}
			else
			{
				logger.error("Failed to instantiate data source " + dataSourceName + ". " + e.getMessage(), e);
				throw new FrameworkException("Failed to instantiate data source " + dataSourceName, e);
			}
		}
	}

	String getVersion() {
		return version;
	}

	ClassLoader getPackageClassLoader() {
		return packageClassLoader;
	}

	private void readClassLoadingConfiguration(Element implementationElement) throws FrameworkException {
		List<Element> packageJarElements = implementationElement.getChildren("packageJar");
		for (Element jarElement : packageJarElements) {
			String jarName = jarElement.getAttributeValue("name");
			// Boolean.valueOf gives true only for "true", ignoring case; a missing attribute or
			// any other text gives false.
			boolean isMainJar = Boolean.valueOf(jarElement.getAttributeValue("main"));

			if (isMainJar) {
				if (mainJar == null) {
					mainJar = jarName;
					// The manifest is read while holding the lock on
					// DeployManager.DATASOURCE_JARS_DIR, so this read is serialized with other
					// code that synchronizes on that same object.
					try {
						// Read the jar's version information from its manifest file.
						synchronized (DeployManager.DATASOURCE_JARS_DIR) {
							CustomManifestInfo customManifestInfo = new CustomManifestInfo(new File(DeployManager.DATASOURCE_JARS_DIR, mainJar),
									mainJar);
							version = customManifestInfo.getVersionString();
						}
					} catch (Exception e) {
						// Outside standalone mode a failed version read aborts the package. In
						// standalone mode the version becomes "unknown" and loading goes on.
						if (!ServiceManager.getInstance().isStandalone()) {
							if (e instanceof FrameworkException) {
								throw e;
							} else {
								throw new FrameworkException("Failed to read version information from " + jarName, e);
							}
						} else {
							logger.warn("failed to extract version for " + jarName);
							version = "unknown";
						}
					}
				} else {
					throw new FrameworkException("More than one 'main' jars defined for package " + packageMetaData.getName());
				}
			}

			// A jar is kept for this package's loader in standalone mode, or when the root loader
			// does not already hold it. mainJar is set even when the jar itself is left to the
			// root loader.
			if (ServiceManager.getInstance().isStandalone()
					|| !ServiceManager.getInstance().getDeployManager().isRootLoaded(jarName)) {
				packageJars.add(jarName);
			} else {
				logger.info("DataSource package " + packageImplementationClass
						+ " is trying to load " + jarName + " which was already in the root loader.  Using the jar loaded from root loader");
			}
		}
		List<Element> instJarElements = implementationElement.getChildren("instanceJar");
		// Any instanceJar element fails with IllegalStateException, which is not a
		// FrameworkException, so callers catching only FrameworkException do not stop it.
		if (instJarElements.size() > 0) {
			// Instance jars are no longer supported.
			throw new IllegalStateException("We removed support for the unused instanceJar element");
		}

		// A main jar is required only for packages with no dependency. A package that depends on
		// another may declare none, and its version then stays null.
		if (packageMetaData.getDependency() == null && mainJar == null) {
			throw new FrameworkException("Missing 'main' jar for package " + packageMetaData.getName());
		}
	}

	public void closePackageClassLoader() {
		try{
			logger.info(String.format("Close packageClassLoader "
							+ "for configuration class %s, "
							+ "pack implementation class %s, "
							+ "and main jar %s",
					configurationClassName, packageImplementationClass, mainJar));
			((URLClassLoader) packageClassLoader).close();
			// Cleared only after a successful close; an IOException skips this and the jar closing
			// below.
			packageClassLoader = null;
			// Each package jar is closed by its file URL under DATASOURCE_JARS_DIR. A failure is
			// logged and the loop moves on to the next jar.
			for(String packageJar : packageJars){
				try{
					JarFileFactoryAccess.closeJar(new File(DeployManager.DATASOURCE_JARS_DIR, packageJar).toURI().toURL());
				}catch(Exception e){
					logger.error(String.format("Failed to close the jar file %s", packageJar), e);
				}
			}
		}catch(IOException e){
			// Reached when closing the loader fails. The loader reference and the jar files are
			// then left as they were.
			logger.error(String.format("Failed to close packageClassLoader "
							+ "for configuration class %s, "
							+ "pack implementation class %s, "
							+ "and main jar %s "
							+ "with error: %s",
					configurationClassName, packageImplementationClass, mainJar, e.getMessage()), e);
		}
	}

}
