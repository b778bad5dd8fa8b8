/*
 * Keeps an in-memory map from data source type id to the set of licensed package names, filled
 * from the collector service API. doStart loads it once and turns a request failure into a
 * FrameworkException, and reloadLicenses can be called again to refresh it, logging the type ids
 * whose licenses changed. The map is guarded by the instance monitor, and getLicensesSnapshot
 * copies it under that lock so readers never see a reload half applied.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.soltevo.ci.sharedclients.collector.v1.CollectorServiceApi;
import com.soltevo.ci.sharedclients.collector.v1.CollectorServiceApiSupplier;
import com.soltevo.ci.sharedclients.collector.v1.model.ApiDsType;
import com.soltevo.ci.sharedclients.collector.v1.model.ApiVendorModel;
import com.soltevo.ci.sharedlibs.http.RequestException;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LicenseManager
extends FrameworkService
implements LicenseManagerMBean {
    private static final Logger logger = LogManager.getLogger();
    /**
     * Holds one immutable Set.of set per type id. It is only touched inside synchronized(this),
     * and each reload leaves it equal to what the server last returned.
     */
    private final Map<Long, Set<String>> licensedPackagesPerDataSourceType = new HashMap<Long, Set<String>>();

    LicenseManager(ServiceStatusListener statusListener) {
        super("License Manager", statusListener);
    }

    @Override
    protected void doStart() throws FrameworkException {
        try {
            this.reloadLicenses();
        }
        catch (RequestException e) {
            throw new FrameworkException("Failed to start license manager: " + e.getMessage(), (Throwable)e);
        }
    }

    @Override
    protected void doStop() {
    }

    /**
     * All network calls finish before the lock is taken, so snapshot readers are not blocked by
     * the server. A type with no vendor model is skipped and so drops out of the cache. Set.of
     * throws IllegalArgumentException on duplicate package names and NullPointerException on a
     * null one, and that exception leaves the method before the cache is touched.
     */
    final void reloadLicenses() throws RequestException {
        CollectorServiceApi collectorService = CollectorServiceApiSupplier.get();
        ApiDsType[] dsTypes = collectorService.getDataSourceTypes();
        HashMap<Long, Set<String>> dsTypeIdToLicensedPackages = new HashMap<Long, Set<String>>();
        for (ApiDsType dsType : dsTypes) {
            ApiVendorModel vendorModel = dsType.firstVendorModel();
            if (vendorModel == null) continue;
            // Only the first vendor model's id is used for the query.
            String[] licensedPackages = collectorService.getLicensedPackages(dsType.id, vendorModel.dataSourceTypeVendorModelId.id);
            dsTypeIdToLicensedPackages.put(dsType.id, Set.of(licensedPackages));
        }
        TreeSet<Long> updatedDsTypeIds = new TreeSet<Long>();
        synchronized (this) {
            for (Map.Entry<Long, Set<String>> entry : dsTypeIdToLicensedPackages.entrySet()) {
                Long dsTypeId = entry.getKey();
                // Removing each returned type means that whatever is left in the cache after the
                // loop is exactly the set of types the server stopped returning. Example: cache
                // {1,2,3} and server {1,2} leaves {3}, which the block below logs and marks as
                // updated.
                Set<String> licensedPackages = this.licensedPackagesPerDataSourceType.remove(dsTypeId);
                Set<String> licensesFromServer = entry.getValue();
                // A type new to the cache compares its server set with null, so it always counts
                // as updated, and an empty server set for it also triggers the warning.
                if (Objects.equals(licensesFromServer, licensedPackages)) continue;
                if (licensesFromServer.isEmpty()) {
                    logger.warn("{} - Server returned empty set of licenses for data source type {}, which diffs from what AU cached", (Object)this.getServiceName(), (Object)dsTypeId);
                }
                updatedDsTypeIds.add(dsTypeId);
            }
            if (!this.licensedPackagesPerDataSourceType.isEmpty()) {
                logger.info("{} - The following data source types are not returned by the collector service API: {}", (Object)this.getServiceName(), (Object)StringUtils.join(this.licensedPackagesPerDataSourceType.keySet(), ", "));
                updatedDsTypeIds.addAll(this.licensedPackagesPerDataSourceType.keySet());
                this.licensedPackagesPerDataSourceType.clear();
            }
            // The removals and the clear above leave the map empty here, so after putAll it
            // matches the server data exactly.
            this.licensedPackagesPerDataSourceType.putAll(dsTypeIdToLicensedPackages);
        }
        // Logged outside the lock. The TreeSet lists ids in ascending order.
        if (!updatedDsTypeIds.isEmpty()) {
            logger.info("{} - Updated license for data source type(s): {}", (Object)this.getServiceName(), (Object)StringUtils.join(updatedDsTypeIds, ", "));
        }
    }

    /**
     * Only the map is copied. The package sets inside it are shared, but Set.of sets cannot be
     * changed.
     */
    public final Licenses getLicensesSnapshot() {
        Map<Long, Set<String>> dsTypeIdToLicensedPackages;
        synchronized (this) {
            dsTypeIdToLicensedPackages = new HashMap<Long, Set<String>>(this.licensedPackagesPerDataSourceType);
        }
        return Licenses.create(dsTypeIdToLicensedPackages);
    }

    @Override
    public String getInstalledLicensesAsString() {
        return "";
    }
}
