/*
 * Reads the EMC SMI-S performance data source settings from the shared properties: host, protocol,
 * port, CIM namespace, credentials and a timeout, with defaults and fallbacks for missing keys.
 * The constructor rewrites the inherited device filter once, so every later getFilter call sees
 * device names in the Sym- form. Crawling is reported as unsupported.
 */
package com.seldania.sanscreen.acquisition.storageperformance.emc.smis.config;

import com.seldania.sanscreen.acquisition.common.DeviceFilter;
import com.seldania.sanscreen.acquisition.common.HttpUtils;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.StoragePerformanceConfiguration;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.EmcStoragePerformanceSMISPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class EmcStoragePerformanceSMISConfiguration extends
        StoragePerformanceConfiguration<EmcStoragePerformanceSMISPackage> {

    public EmcStoragePerformanceSMISConfiguration(DataSourceConfiguration dataSourceConfiguration, PackageMetaData packageMetaData, String name, long id, Properties properties, Licenses licenses) throws FrameworkException {
        super(dataSourceConfiguration, packageMetaData, name, id, properties, licenses);
        // Normalization runs after super has set up the filter; a device given as SYM-0123,
        // sym-0123 or 0123 ends up as Sym-0123.
        setFilter(normalizeFilter(getFilter()));
    }

    @Override
    public boolean isCrawlSupported() {
        return false;
    }

    public String getIp() {
        String ip = properties.getProperty("smis.host.ip");
        // Only a missing smis.host.ip triggers the fallback; a blank value is kept and trimmed to
        // an empty string.
        if (null == ip) {
            // if property 'smis.host.ip' was not specified, try 'ip'
            ip = properties.getProperty("ip");
        }
        return ip == null ? null : ip.trim();
    }

    public String getProtocol() {
        return HttpUtils.getProtocol(properties.getProperty("protocol", null));
    }

    public int getPort() {
        // An absent port is passed as an empty string rather than null, and the raw protocol is
        // passed alongside so HttpUtils receives both values.
        String overRidePortStr = properties.getProperty("port", "");
        return HttpUtils.getPort(properties.getProperty("protocol", null), overRidePortStr);
    }

    public String getNamespace() {
        // Defaults to interop when the property is absent.
        return properties.getProperty("namespace", "interop");
    }

    public String getUser() {
        return properties.getProperty("user");
    }

    public String getPassword() {
        return properties.getProperty("password");
    }

    // strip any 'sym-' prefix (any case) from the user entered device spec and add 'Sym-' at front
    private static DeviceFilter normalizeFilter(DeviceFilter filter) {
        // The result follows the set's iteration order and may hold duplicates, since sym-7 and 7
        // both become Sym-7.
        Set<String> devices = filter.getDevices();
        List<String> normalizedDevices = new ArrayList<String>(devices.size());
        for (String device : devices) {
            if (StringUtils.startsWithIgnoreCase(device, "sym-")) {
                device = device.substring(4);
            }
            device = "Sym-" + device;
            normalizedDevices.add(device);
        }
        return new DeviceFilter(normalizedDevices);
    }

    public int getTimeoutMillis() {
        // A value of 30 gives 30000 and a missing key gives 0; a non-numeric value, or one with
        // surrounding spaces, makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(properties.getProperty("smis.timeout", "0")) * 1000;  // config is in seconds;
    }

    protected void updatePropertiesForSimulation() {
        // Passes the shared properties object, the protocol key and its current value, and the
        // port key to HttpUtils for simulation runs.
        String propertyName = "protocol";
        String value = properties.getProperty(propertyName, null);
        HttpUtils.updateHttpPropertiesForSimulation(properties, propertyName, value, "port");
    }
}
