/*
 * Abstract base for integration package configurations. The constructor reads the acquisition
 * type, agent token, user, password and recording sample count from the inherited properties. It
 * fails when not running standalone and no agent token is set. instantiatePackage then builds the
 * package class named in the package metadata through reflection, passing the data source, this
 * configuration and three listeners; the one-argument form supplies production report and
 * type-update listeners built from this configuration.
 */
package com.seldania.sanscreen.acquisition.integration.datasource.config;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.BasePollingPackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.integration.datasource.BaseIntegrationPackage;
import com.seldania.sanscreen.acquisition.integration.datasource.IntegrationReportListener;
import com.seldania.sanscreen.acquisition.integration.datasource.IntegrationTypesUpdateListener;
import com.seldania.sanscreen.acquisition.integration.datasource.ProductionIntegrationReportListener;
import com.seldania.sanscreen.acquisition.integration.datasource.ProductionIntegrationTypesUpdateListener;

import java.lang.reflect.Constructor;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Parses the package configuration and contains all the configuration properties.<br>
 * Subclasses should add properties specific to the supported data source.
 * 
*/
public abstract class IntegrationConfiguration<IP extends BaseIntegrationPackage> extends BasePollingPackageConfiguration<IP> {

    /** Default number of samples to acquire for creating a recording session */
    
    private static final int DEFAULT_RECORDING_SAMPLES = 5;

    /*
        MEMBERS        
     */

    private final String acquisitionType;

    protected final boolean isStandalone;

    private final String user;
    
    private final String password;
    
    private final int recordingSamples;
    
    /** Required when not running standalone **/
    
    private final String integrationAgentToken;
    

    /*
        CONSTRUCTORS
     */

    /**
     * @param configuration - the configuration object representing this function
     * @param metaData      - package metadata
     */
    protected IntegrationConfiguration(DataSourceConfiguration configuration, PackageMetaData metaData, String dataSourceName, long dataSourceID, Properties props, Licenses licenses) throws FrameworkException {

        // Supplies the audit name "Inventory".
        this(configuration, metaData, dataSourceName, dataSourceID, PACKAGE_AUDIT_NAME, props, licenses);
    }

    /**
     * @param configuration - the configuration object representing this function
     */
    protected IntegrationConfiguration(DataSourceConfiguration configuration, PackageMetaData metaData, String dataSourceName, long dataSourceID, String auditName, Properties props, Licenses licenses) throws FrameworkException {
  
        // Tells the base class this is an integration configuration; the properties field read
        // below is inherited from it.
        super(configuration, metaData, dataSourceName, dataSourceID, auditName, props, licenses, /*isIntegration*/ true);

        // Read once from the service manager and kept for subclasses, which use it to decide
        // whether further fields are required.
        this.isStandalone = ServiceManager.getInstance().isStandalone();

        acquisitionType = properties.getProperty("acquisition.type");
        
        /** The agent token is mandatory unless running standalone **/
        
        String agentTokenFromProp = properties.getProperty("agent.token");
        // A non-empty token is kept. A missing or empty token becomes "" when standalone;
        // otherwise the raw null or empty value is kept, and the check below rejects it.
        this.integrationAgentToken = StringUtils.isNotEmpty(agentTokenFromProp) ? agentTokenFromProp : 
            isStandalone ? "" : agentTokenFromProp;
        if (!isStandalone && StringUtils.isEmpty(integrationAgentToken)) {
            String errorMessage = String.format("Datasource %s has no integration agent token", getDataSourceName());
            throw new FrameworkException(errorMessage);
        }
        
        this.user = properties.getProperty("user");
        this.password = properties.getProperty("password");
        // A missing or negative value gives the default 5, "0" is raised to 1 by Math.max, and "7"
        // stays 7. A non-numeric value throws NumberFormatException out of the constructor.
        this.recordingSamples = Math.max(1, getPositiveIntProperty("recording.samples", DEFAULT_RECORDING_SAMPLES));
    }
    
    /**
     * Accepts zero as well: any value of 0 or more is returned, while an unset, empty or negative
     * value yields defaultValue. The parse is not guarded, so text that is not a number throws
     * NumberFormatException.
     */
    protected int getPositiveIntProperty(final String name, final int defaultValue) {
        String value = properties.getProperty(name);
        if (StringUtils.isNotEmpty(value)) {
            int intValue = Integer.parseInt(value);
            if (intValue >= 0) {
                return intValue;
            }
        }
        return defaultValue;
    }
    
    /**
     * Always enabled, whatever the properties say.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }
    
   public String getAcquisitionType() {
       return this.acquisitionType;
   }
   
   public String getIntegrationAgentToken() {
       return this.integrationAgentToken;
   }
   
   public String getUser() {
        return user;
    }
   
   public String getPassword() {
        return password;
    }
   
   public int getRecordingSamples() {
        return recordingSamples;
    }

    /*
        PUBLIC FUNCTIONS
     */

    @Override
    public IP instantiatePackage(BaseDataSource dataSource) throws FrameworkException {
        
        // One listener object fills both the sample-listener slot and the report-listener slot, so
        // it receives the sample callbacks as well as the reports.
        ProductionIntegrationReportListener reportingListener = new ProductionIntegrationReportListener(this); 
        ProductionIntegrationTypesUpdateListener typesUpdateListener = new ProductionIntegrationTypesUpdateListener(this);
        return instantiatePackage(dataSource, reportingListener, reportingListener, typesUpdateListener);
    }
    
    public IP instantiatePackage(BaseDataSource dataSource, 
                                       DataSourceSampleListener dataSourceSampleListener, 
                                       IntegrationReportListener integrationReportListener, 
                                       IntegrationTypesUpdateListener typesUpdateListener) throws FrameworkException {
        try
        {
            Class packageImplementationClass = this.getMetaData().getPackageImplementationClass();
             
            // getConstructor matches parameter types exactly and uses the runtime class of this
            // configuration. The package class therefore needs a public constructor whose second
            // parameter is declared as that concrete subclass, not a superclass of it.
            Class[] constructorSignature = {
                BaseDataSource.class
                , this.getClass()
                , DataSourceSampleListener.class
                , IntegrationReportListener.class
                , IntegrationTypesUpdateListener.class
            };
            Constructor constructor = packageImplementationClass.getConstructor(constructorSignature);
            Object[] constructorValues = { 
                dataSource
                , this
                , dataSourceSampleListener
                , integrationReportListener
                , typesUpdateListener
                };
            // The cast to IP is unchecked and erased, so a wrong package type is not caught here;
            // it fails only later, where the result is used as a concrete type.
            return (IP) constructor.newInstance(constructorValues);
        }
        catch(Throwable t)
        {
            // Every Throwable becomes a FrameworkException naming the data source, including a
            // missing constructor and an exception from the package constructor wrapped in
            // InvocationTargetException.
            throw new FrameworkException("Failed to instantiate integration package for data source " + getDataSourceName(), t);
        }
    }

    /*
        STATIC MEMBERS        
     */
    
    private static final String PACKAGE_AUDIT_NAME = "Inventory";
}
