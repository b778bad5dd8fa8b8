/*
 * Holds one data source's identity (metadata, name, numeric ID) together with its package
 * configurations, and builds a BaseDataSource from them. Configurations are registered first,
 * keyed by package name. instantiateDataSource then creates a BaseDataSource bound to this object
 * and the simulation controller, asks each configuration in registration order to build its
 * package, and registers each result on that data source. The simulation flag starts true only
 * when the package-private constructor gets a non-null controller, and setSimulation can change it
 * later without touching the controller.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.config;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.DataSourceMetaData;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationController;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class DataSourceConfiguration {

    private static final Logger logger = Logger.getLogger(DataSourceConfiguration.class);

    private final DataSourceMetaData metaData;
    private final String dataSourceName;
    private final long dataSourceID;
    /**
     * Insertion order fixes the order in which packages are built; registering a second
     * configuration under an existing package name replaces it but keeps the first one's position.
     */
    private final Map<String, PackageConfiguration> configurations = new LinkedHashMap<>();
    private final SimulationController simulationController;
    private boolean simulation;

    /**
     * Leaves the controller null, so simulation starts false.
     */
    public DataSourceConfiguration(DataSourceMetaData metaData, String dataSourceName, long dataSourceID) {
        this.metaData = metaData;
        this.dataSourceName = dataSourceName;
        this.dataSourceID = dataSourceID;
        this.simulationController = null;
    }

    DataSourceConfiguration(DataSourceMetaData metaData, String dataSourceName, long dataSourceID, SimulationController controller) {
        this.metaData = metaData;
        this.dataSourceName = dataSourceName;
        this.dataSourceID = dataSourceID;
        this.simulationController = controller;
        simulation = simulationController != null;
    }

    public boolean isSimulation() {
        return simulation;
    }

    public void setSimulation(boolean simulation) {
        this.simulation = simulation;
    }

    /**
     * @see #registerPackageConfiguration(PackageConfiguration)
     */
    @Deprecated
    public void registerPackageConfiguraiton(PackageConfiguration configuration) {
        registerPackageConfiguration(configuration);
    }

    public void registerPackageConfiguration(PackageConfiguration configuration) {
        configurations.put(configuration.getPackageName(), configuration);
    }

    DataSourceMetaData getMetaData() {
        return metaData;
    }

    @SuppressWarnings("WeakerAccess")
    public final String getMetaDataName() {
        return metaData.getName();
    }

    public final String getDataSourceName() {
        return dataSourceName;
    }

    public final long getDataSourceID() {
        return dataSourceID;
    }

    public final long getDataSourceType() {
        return metaData.getDataSourceType();
    }

    public boolean isPackageRegistered(String packageName) {
        return configurations.containsKey(packageName);
    }

    /**
     * The cast is unchecked: the caller's chosen PC type is not verified, so a mismatch surfaces
     * as a ClassCastException where the result is used, not here.
     */
    public final <PC extends PackageConfiguration> PC getPackageConfiguration(String packageName) {
        //noinspection unchecked
        final PC s = (PC) configurations.get(packageName);
        // Only checked when assertions are enabled; otherwise an unregistered name returns null,
        // so call isPackageRegistered first when unsure.
        assert s != null;
        return s;
    }

    public final Map<String, PackageConfiguration> getPackageConfigurations() {
        // Returns the live map, not a copy, so changes made through it alter what
        // instantiateDataSource builds.
        return configurations;
    }

    public BaseDataSource instantiateDataSource() throws FrameworkException {
        final BaseDataSource ds = new BaseDataSource(this, simulationController);
        final Collection<PackageConfiguration> configurations = getPackageConfigurations().values();
        for (final PackageConfiguration configuration : configurations) {
            if (logger.isDebugEnabled()) {
                logger.debug(getDataSourceName() + " - Instantiating package " + configuration.getPackageName());
            }
            // A FrameworkException from any package ends the loop and propagates, and the partly
            // built data source is not returned.
            final com.seldania.sanscreen.acquisition.framework.datasource.Package pack = configuration.instantiatePackage(ds);
            ds.registerPackage(pack);
        }

        return ds;
    }

}
