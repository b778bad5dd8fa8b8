/*
 * Extends the integration configuration with an integration pack id, a pack name and a set of
 * device IPs. The pack id must parse as a long unless running standalone, where it is 0. IPs come
 * from the single "ip" property followed by each "ip" list entry. At least one IP is required, and
 * the first one is written back into the "ip" property.
 */
package com.seldania.sanscreen.acquisition.integration.datasource.config;

import com.google.common.collect.ImmutableSet;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.integration.datasource.BaseIntegrationPackPackage;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Parses the package configuration and contains all the configuration properties.<br>
 * Subclasses should add properties specific to the supported data source.
 * 
*/
public abstract class IntegrationPackConfiguration<IP extends BaseIntegrationPackPackage> extends IntegrationConfiguration<IP> {

    /*
        MEMBERS        
     */
    
    private final long integrationPackId;
    
    private final String integrationPackName;
    
    private final Set<String> ips;
    
    /*
        CONSTRUCTORS
     */

    /**
     * @param configuration - the configuration object representing this function
     * @param metaData      - package metadata
     */
    protected IntegrationPackConfiguration(DataSourceConfiguration configuration, PackageMetaData metaData, String dataSourceName, long dataSourceID, Properties props, Licenses licenses) throws FrameworkException {

        this(configuration, metaData, dataSourceName, dataSourceID, PACKAGE_AUDIT_NAME, props, licenses);
    }

    /**
     * @param configuration - the configuration object representing this function
     */
    protected IntegrationPackConfiguration(DataSourceConfiguration configuration, PackageMetaData metaData, String dataSourceName, long dataSourceID, String auditName, Properties props, Licenses licenses) throws FrameworkException {

        super(configuration, metaData, dataSourceName, dataSourceID, auditName, props, licenses);

        String packIdRaw = properties.getProperty("pack.id");
        if (!isStandalone) {
            try {
                // Long.parseLong throws NumberFormatException for a missing value as well as a
                // malformed one, so both end in the same FrameworkException quoting the raw text.
                integrationPackId = Long.parseLong(packIdRaw);
            }
            catch(NumberFormatException nfs) {
                String errorMessage = String.format("Datasource %s has invalid integration pack id '%s'", getDataSourceName(), packIdRaw);
                throw new FrameworkException(errorMessage);
            }
        }
        else {
            integrationPackId = 0;
        }
        
        this.integrationPackName = properties.getProperty("pack.name");
        
        boolean isStandalone = ServiceManager.getInstance().isStandalone();
     
        // Insertion order is kept and duplicates collapse: ip=a with list entries a and b gives
        // [a, b].
        Set<String> ips = new LinkedHashSet<>();
        
        String ip = properties.getProperty("ip");
        if (StringUtils.isNotEmpty(ip)) {
            ips.add(ip);
        }
        List<Properties> ipList = getListFromProperties("ip", props);
        for(Properties ipProperties : ipList) {
            ips.add(ipProperties.getProperty("ip"));
        }
        // Fails when neither the single property nor the list supplied an IP.
        if (ips.isEmpty()) {
            throw new FrameworkException("Configuration for " + toString() + " is missing IP");
        }
        
        // The first IP, taken from the single property when it is set, is stored back into the
        // "ip" property. Code reading only that property then sees an address even when only the
        // list was configured.
        String firstIp = ips.iterator().next();
        // Set the first IP into the single "ip" property.
        properties.put("ip", firstIp);
        
        // The immutable copy keeps insertion order; getIPs wraps it once more as unmodifiable.
        this.ips = ImmutableSet.copyOf(ips);
    }

    public long getIntegrationPackId() {
        return integrationPackId;
    }
    
    public String getIntegrationPackName() {
        return integrationPackName;
    }
    
    public Set<String> getIPs() {
        return Collections.unmodifiableSet(ips);
    }
    
    /*
        STATIC MEMBERS        
     */
    
    private static final String PACKAGE_AUDIT_NAME = "Inventory";
}
