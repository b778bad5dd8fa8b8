package com.seldania.sanscreen.acquisition.framework.datasource;

import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSession;

import java.io.File;

/**
 * Base Implementation of the {@link Package} interface.
 *
 * @param <C> the Configuration type used by the implemented Package.
 */
public abstract class BasePackage<C extends PackageConfiguration> implements Package<C>, BasePackageMBean {
    /**
     * The package prefix shown to event and log messages
     */
    protected final String logPrefix;

    /**
     * The datasource the package is running on
     */
    protected final BaseDataSource dataSource;

    /**
     * The configuration to initialize the package with
     */
    protected final C configuration;

    private final RecordingSession recordingSession;

    /**
     * Constructor for a new datasource package
     *
     * @param dataSource    the dataSource  to associate to the new package
     * @param configuration the configration used to initialize the package
     * @throws IllegalArgumentException if either the given dataSource or configuration is <code>null</code>
     */
    protected BasePackage(BaseDataSource dataSource, final C configuration) {
        // Both arguments are checked before anything uses them, so a package never exists with a
        // null data source or configuration.
        if (dataSource == null) {
            throw new IllegalArgumentException("Data source is null");
        }

        this.dataSource = dataSource;

        if (configuration == null) {
            throw new IllegalArgumentException("Configuration is null");
        }

        this.configuration = configuration;

        // getPackageName reads the configuration, so configuration must be assigned before this
        // line. Package "foo" on data source "ds1" gives "[foo] ds1".
        this.logPrefix = "[" + getPackageName() + "] " + getConfiguration().getDataSourceName();

        // This abstract method runs inside the base constructor, before any subclass field is
        // initialized, so implementations should use only the two arguments.
        this.recordingSession = createRecordingSession(configuration, logPrefix);
    }

    @Override
    public final String getPackageName() {
        return configuration.getPackageName();
    }

    @Override
    public String[] getFullDependencies() {
        return getConfiguration().getMetaData().getFullDependencies();
    }

    @Override
    public String[] getPropertyDescriptions() {
        return configuration.getPropertyDescriptions();
    }

    public final boolean isCrawling() {
        return configuration.isCrawling();
    }

    @Override
    public boolean isRecording() {
        return configuration.isRecording();
    }

    @Override
    public void setRecording(boolean recording) {
        // The flag lives on the configuration, so anything sharing that configuration object sees
        // the change.
        configuration.setRecording(recording);
    }

    @Override
    public final boolean isSimulating() {
        return configuration.isSimulating();
    }

    @Override
    public final C getConfiguration() {
        return configuration;
    }

    public final File getBinDirectory() {
        return configuration.getBinDirectory();
    }

    @Override
    public BaseDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public RecordingSession getRecordingSession() {
        return recordingSession;
    }

    @Override
    public final String getModel() {
        return configuration.getModel();
    }

    @Override
    public final String getVendor() {
        return configuration.getVendor();
    }

    @Override
    public String getLogPrefix() {
        return this.logPrefix;
    }

    /**
     * Final: two packages are equal only when they have the same concrete class, the same data
     * source name and the same package name.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BasePackage that = (BasePackage) o;

        if (!getConfiguration().getDataSourceName().equals(that.getConfiguration().getDataSourceName())) {
            return false;
        }
        return getPackageName().equals(that.getPackageName());
    }

    @Override
    public final int hashCode() {
        // Final and built from the same two names as equals. Each name's hash is combined with the
        // multiplier 29.
        int result = dataSource.getDataSourceName().hashCode();
        result = 29 * result + getPackageName().hashCode();
        return result;
    }

    @Override
    public String toString() {
        // The result is "dataSourceName/packageName", for example "ds1/foo".
        return dataSource.getDataSourceName() + "/" + getPackageName();
    }

    /**
     * Creates a recording session for the package, that can save a sample for
     * the package.
     *
     * @param configuration
     * @param logPrefix
     */
    protected abstract RecordingSession createRecordingSession(final PackageConfiguration configuration,
                                                               final String logPrefix);
}
