/*
 * Reads the SYMCLI data source settings from the supplied properties once, in the constructor,
 * into mostly final fields exposed through getters. It also normalizes the device filter by
 * stripping a "sym-" prefix. It reads one global flag from ServiceManager, which reportExtents
 * combines with the storage performance package state. The CLI version is the only field that
 * changes after construction.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.config;

import com.seldania.sanscreen.acquisition.common.DeviceFilter;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.SymCliFoundationPackage;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.transport.XMLCmdLineOptions;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SymCliFoundationConfiguration extends FoundationConfiguration<SymCliFoundationPackage> {

    /**
     * Upper bound passed to getProperty when reading thread.count; the lower bound is 1 and the
     * default is DEFAULT_ACQUISITION_THREADS.
     */
    private static final int MAX_ACQUISITION_THREADS = 5;

    private static final int DEFAULT_ACQUISITION_THREADS = 2;

    private final String cliBinFolder;
    private final ConnectionCaching remoteCaching;
    private final XMLCmdLineOptions xmlOutputType;
    private final long cliProcessTimeoutSeconds;
    /**
     * Stays "unknown" until setCliVersion is called, so readers before that point see the
     * placeholder.
     */
    private String cliVersion = "unknown";

    /**
     * Whether to enable the use of dynamic LUN addressing
     */
    private final boolean isDynamicLunAddressingEnabled;
    /**
     * Package-private and mutable, and read from the ServiceManager properties rather than the
     * data source properties.
     */
    boolean report_extents_for_ap_only = false;

    private final int threadCount;
    private final boolean isExcludeList;
    private final boolean runSymcfgDiscover;

    private final boolean runSymsgOffline;

    public SymCliFoundationConfiguration(DataSourceConfiguration dataSourceConfiguration, PackageMetaData metaData, String dataSourceName, long dataSourceID,
            Properties props, Licenses licenses) throws FrameworkException {
        super(dataSourceConfiguration, metaData, dataSourceName, dataSourceID, props, licenses);

        // The filter is rewritten before any other setting is read, so every later use of
        // getFilter sees the stripped device names.
        setFilter(normalizeFilter(this.getFilter()));

        this.cliBinFolder = props.getProperty("cli.folder", "C:\\Program Files\\EMC\\SYMCLI\\bin");
        // valueOf is case-sensitive and throws IllegalArgumentException for any name other than
        // REMOTE_CACHED, REMOTE or LOCAL, which fails construction.
        this.remoteCaching = ConnectionCaching.valueOf(props.getProperty("connection.caching", "REMOTE_CACHED"));
        // The default is 2 * 60 * 60 = 7200 seconds, that is two hours; a non-numeric value throws
        // NumberFormatException.
        this.cliProcessTimeoutSeconds = Long.parseLong(props.getProperty("cli.timeout", Long.toString(2 * 60 * 60)));

        report_extents_for_ap_only = Boolean.parseBoolean(ServiceManager.getInstance().getProperty("REPORT_EXTENTS_FOR_AP_ONLY",
                Boolean.FALSE.toString()));

        String xmlOutputStr = props.getProperty("cli.xml.type");
        // A missing or empty cli.xml.type leaves the output type null, so getXMLOutputType callers
        // must handle null; any other value must name an XMLCmdLineOptions constant exactly.
        if (xmlOutputStr == null || xmlOutputStr.equals("")) {
            xmlOutputType = null;
        } else {
            xmlOutputType = XMLCmdLineOptions.valueOf(xmlOutputStr);
        }

        this.isDynamicLunAddressingEnabled = Boolean.parseBoolean(props.getProperty("dynamic.lun.addressing", Boolean.FALSE.toString()));

        this.threadCount = this.getProperty("thread.count", DEFAULT_ACQUISITION_THREADS, 1, MAX_ACQUISITION_THREADS);

        // defaults to "Exclude" if property is not specified.
        String listType = getProperty("excludeincludetype", "Exclude");
        // True if the configured device list is an exclude list
        this.isExcludeList = listType.equalsIgnoreCase("exclude");

        // Boolean.valueOf of a missing property yields false, so both this flag and symsg.offline
        // are off unless set to "true" in any case.
        this.runSymcfgDiscover = Boolean.valueOf(this.properties.getProperty("run.symcfg.discover"));

        this.runSymsgOffline = Boolean.valueOf(this.properties.getProperty("symsg.offline"));

    }

    @Override
    public boolean isCrawlSupported() {
        return true;
    }

    @Override
    public boolean isMOID() {
        return true;
    }

    public String getCliBinFolder() {
        return cliBinFolder;
    }

    public ConnectionCaching getRemoteCaching() {
        return remoteCaching;
    }

    public long getCliProcessTimeoutSeconds() {
        return cliProcessTimeoutSeconds;
    }

    public XMLCmdLineOptions getXMLOutputType() {
        return xmlOutputType;
    }

    public int getThreadCount() {
        return threadCount;
    }

    /**
     * When the global flag is false, extents are always reported; when it is true, they are
     * reported only if a storageperformance package configuration exists and is enabled.
     */
    public boolean reportExtents() {
        PackageConfiguration pc = getDataSourceConfiguration().getPackageConfiguration("storageperformance");
        return !report_extents_for_ap_only || (pc != null && pc.isEnabled());
    }

    public enum ConnectionCaching {
        REMOTE_CACHED, REMOTE, LOCAL
    }

    public String getCliVersion() {
        return cliVersion;
    }

    public void setCliVersion(String cliVersion) {
        this.cliVersion = cliVersion;
    }

    public boolean isDynamicLunAddressingEnabled() {
        return isDynamicLunAddressingEnabled;
    }

    public boolean isExcludeList() {
        return isExcludeList;
    }

    public boolean isRunSymcfgDiscover() {
        return runSymcfgDiscover;
    }

    public boolean isRunSymsgOffline() {
        return runSymsgOffline;
    }

    /**
     * Builds a new filter in which a leading "sym-" in any letter case is removed, so "SYM-000123"
     * becomes "000123" while "000456" is kept unchanged.
     */
    private static DeviceFilter normalizeFilter(DeviceFilter filter) {
        Set<String> devices = filter.getDevices();
        final List<String> normalizedDevices = new ArrayList<>(devices.size());
        for (String device : devices) {
            if (StringUtils.startsWithIgnoreCase(device, "sym-")) { //NOI18N
                normalizedDevices.add(device.substring("sym-".length())); //NOI18N
            } else {
                normalizedDevices.add(device);
            }
        }
        return new DeviceFilter(normalizedDevices);
    }

}
