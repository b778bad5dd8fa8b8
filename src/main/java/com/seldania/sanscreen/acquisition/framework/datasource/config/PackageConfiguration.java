/*
 * Defines one package's configuration inside a data source: identifiers shared with the data
 * source, package name, licenses, properties, metadata, simulation, recording and crawling
 * switches, simulation session access and the bin directory. The factory method instantiatePackage
 * receives the BaseDataSource under construction; DataSourceConfiguration.instantiateDataSource
 * calls it once per registered configuration and registers the returned package on that data
 * source. P fixes the package type produced, and the inherited MBean method exposes property
 * descriptions.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.config;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;

import java.io.File;
import java.util.Properties;

public interface PackageConfiguration<P extends com.seldania.sanscreen.acquisition.framework.datasource.Package> extends PackageConfigurationMBean {

    String getDataSourceName();

    long getDataSourceType();

    long getDataSourceID();

    String getPackageName();

    String getAuditName();

    Licenses getLicenses();

    Properties getProperties();

    Properties getPropertiesForRecording();

    String getProperty(String propertyName, String defProperty);

    PackageMetaData getMetaData();

    boolean isSimulating();

    boolean isRecording();

    boolean isRecordingEnabled();

    void setRecording(boolean recording);

    boolean isCrawling();

    void turnOnCrawlingOnce();

    void turnOffCrawling();

    String getVendor();

    String getModel();

    boolean isCrawlSupported();

    boolean isEnabled();

    DSSessionFileReader getSimulationSession();

    DSSessionFileReader.Sample getCurrentSimulationSample();

    void setSimulationSession(DSSessionFileReader simulationSession);

    File getBinDirectory();

    P instantiatePackage(BaseDataSource dataSource) throws FrameworkException;
}
