package com.seldania.sanscreen.acquisition.framework.datasource;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSession;

import java.util.List;

/**
 * Base interface all packages implement.  Contains the basic methods for package management.
 * Packages are the individual components that run against different components in the SAN, like an 
 * HDS array or an Emulex agent.
 * 
 */
public interface Package<C extends PackageConfiguration> extends PackageMBean
{

    /**
     * There should be one package name per {@link Package} implementation.  This name is unique
     * for each implementation of a package.  This name is displayed in the GUI.
     * 
     * @return
     */
    @Override
    public String getPackageName();

    /**
     * Dynamically generated log prefix that is used for logging.
     */
    public String getLogPrefix();

    /**
     * Tests whether this package is equal to the given object.
     * 
     * @param packageToTest
     * @return
     */
    @Override
    public boolean equals(final Object packageToTest);

    /**
     * Hash code of this package, consistent with {@link #equals(Object)}.
     * 
     * @return
     */
    @Override
    public int hashCode();

    /**
     * Obtains the configuration for this package.
     * 
     * @return class that provides the configuration
     */
    public C getConfiguration();

    /**
     * Obtains the recording session for this package.
     * @return the recording session
     */
    public RecordingSession getRecordingSession();

    /**
     * Obtains the data source which is linked to this package.
     * 
     * @return data source that runs this package
     */
    public BaseDataSource getDataSource();

    /**
     * Logic to run package on startup within SANscreen server.
     * 
     */
    public void start()
        throws DataSourceErrorException, FrameworkException;

    /**
     * Logic to run before stopping package within SANscreen server.
     *
     */
    public void stop()
        throws DataSourceErrorException, FrameworkException;

    /**
     * Run tests for data source to ensure correct configuration.
     * 
     * @throws DataSourceErrorException
     * @throws FrameworkException
     */
    public List<PackageTestResult> test()
        throws DataSourceErrorException, FrameworkException;

}
