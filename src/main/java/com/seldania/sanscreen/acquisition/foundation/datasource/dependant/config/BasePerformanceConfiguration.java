/*
 * Configures a performance package that can only run alongside a foundation package on the same
 * data source. Construction fails unless the foundation configuration already exists, and it reads
 * and then removes the "enabled" property, which defaults to true. Recording properties are built
 * by merging the foundation's properties first and this package's second. A package is built
 * through reflection. The one-argument instantiatePackage supplies a server-side update listener
 * and the server clock. The five-argument form checks that a foundation package is registered,
 * then calls the implementation class's constructor, passing this configuration.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource.dependant.config;

import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.BaseFoundationDependantDataSourceSampleListener;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.BasePerformancePackage;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.performance.listener.ServerPerformanceUpdateListener;

import java.lang.reflect.Constructor;
import java.util.Properties;

public abstract class BasePerformanceConfiguration<PP extends BasePerformancePackage> extends FoundationDependantConfiguration<PP> {

	private final boolean enabled;

	protected BasePerformanceConfiguration(DataSourceConfiguration configuration, PackageMetaData metaData, String dataSourceName, long dataSourceID, String packageAuditName, Properties props, Licenses licenses,
			boolean defaultForRecording) throws FrameworkException {
		super(configuration, metaData, dataSourceName, dataSourceID, packageAuditName, props, licenses, defaultForRecording);

		// The lookup goes through the data source configuration, so the foundation package
		// configuration must already be registered there when this constructor runs.
		if (getFoundationConfiguration() == null) {
			throw new FrameworkException("Foundation configuration is missing (it has to be defined before performance in the deploy descriptor file)");
		}

		// A missing property means enabled; parseBoolean returns true only for "true" in any
		// letter case, so any other value disables the package. The key is then removed, so later
		// readers of the same Properties object no longer see it.
		this.enabled = Boolean.parseBoolean(props.getProperty("enabled", Boolean.TRUE.toString()));
		props.remove("enabled");
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * The address of the device this package polls: the foundation's, unless a subclass reads its
	 * own.
	 */
	public String getIP() {
		// The constructor has already rejected a missing foundation configuration, so this lookup
		// is expected to find one.
		return getFoundationConfiguration().getIP();
	}

	/**
	 * Performance debug output is off unless a subclass turns it on.
	 */
	public boolean isPerformanceDebugEnabled() {
		return false;
	}

	@Override
	public boolean isCrawlSupported() {
		return false;
	}

	@Override
	public Properties getPropertiesForRecording() {
		Properties props = new Properties();
		props.putAll(getFoundationConfiguration().getPropertiesForRecording()); // packages depend on Foundation config (hierarchy)
		// Added second, so this package's entries replace any foundation entries with the same
		// key.
		props.putAll(super.getPropertiesForRecording());
		return props;
	}

	@Override
	public PP instantiatePackage(BaseDataSource dataSource) throws FrameworkException {

		// The sample listener is tied to this configuration, performance updates go to a
		// server-side listener, and the server clock is used for synchronization.
		BaseFoundationDependantDataSourceSampleListener listener = new BaseFoundationDependantDataSourceSampleListener(this);
		PerformanceUpdateListener performanceUpdateListener = new ServerPerformanceUpdateListener();

		return instantiatePackage(dataSource, listener, performanceUpdateListener, ClockSynchronizer.SERVER);

	}

	/**
	 * Instantiates the performance package implementation with the given listeners and clock synchronizer.
	 * The foundation package must already be registered in the data source.
	 * 
	 * @param dataSource
	 *            the data source the package belongs to
	 * @param dataSourceSampleListener
	 *            listener for sample events
	 * @param storagePerformanceListener
	 *            listener for performance updates
	 * @param clockSynchronizer
	 *            clock synchronizer for the package
	 */
	@SuppressWarnings("unchecked")
	public PP instantiatePackage(BaseDataSource dataSource, DataSourceSampleListener dataSourceSampleListener, PerformanceUpdateListener storagePerformanceListener, ClockSynchronizer clockSynchronizer)
			throws FrameworkException {

		// The foundation package is found under the fixed key "foundation", so it must be
		// registered in the data source before this package is built.
		BaseFoundationPackage foundationPackage = (BaseFoundationPackage) dataSource.getPackage("foundation");
		if (foundationPackage == null) {
			throw new FrameworkException("Missing foundation implementation from data source. Performance depends on foundation for running!");
		}

		try {
			Class<? extends BasePerformancePackage> packageImplementationClass = (Class<? extends BasePerformancePackage>) getMetaData().getPackageImplementationClass();

			// getConstructor matches parameter types exactly, and the second type is this object's
			// runtime class. The implementation therefore needs a public constructor whose second
			// parameter is exactly that subclass type; a constructor declared with a supertype
			// would not be found.
			Class[] constructorSignature = { BaseDataSource.class, this.getClass(), DataSourceSampleListener.class, PerformanceUpdateListener.class, ClockSynchronizer.class };
			Constructor<PP> constructor = (Constructor<PP>) packageImplementationClass.getConstructor(constructorSignature);

			// Values line up one-to-one with the signature above; this configuration fills the
			// second slot.
			Object[] constructorValues = { dataSource, this, dataSourceSampleListener, storagePerformanceListener, clockSynchronizer };

			return constructor.newInstance(constructorValues);
		} catch (Throwable e) {
			String message = "Failed to instantiate performance package for data source " + getDataSourceName();
			throw new FrameworkException(message, e);
		}
	}

}
