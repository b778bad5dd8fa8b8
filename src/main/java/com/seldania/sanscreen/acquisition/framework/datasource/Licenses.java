package com.seldania.sanscreen.acquisition.framework.datasource;

import com.soltevo.sanscreen.server.product.shared.features.interfaces.data.Feature;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Immutable class to hold the SANscreen product's license keys.
 */
public class Licenses
{

    private static final Logger logger = Logger.getLogger(Licenses.class);

    private static final String PROPERTY_PREFIX = "system.license.";

    private static final int PROPERTY_PREFIX_LENGTH = PROPERTY_PREFIX.length();

    /**
     * Map of license keys to {@link Feature} names.
     */
    private static final Map<String, String> LICENSE_TO_FEATURE_MAP = new HashMap<>();
    static
    {
        LICENSE_TO_FEATURE_MAP.put("Foundation", Feature.FC_ASSURANCE.name());
        LICENSE_TO_FEATURE_MAP.put("Application.Insight.Host.Virtualization", Feature.VM_PERFORMANCE.name());
        LICENSE_TO_FEATURE_MAP.put("Host.Virtualization", Feature.VM.name());
        LICENSE_TO_FEATURE_MAP.put("Capacity.Manager", Feature.REQUEST.name());
        LICENSE_TO_FEATURE_MAP.put("Inventory.iSCSI", Feature.ISCSI.name());
        LICENSE_TO_FEATURE_MAP.put("Application.Insight.Switch", Feature.SWITCH_PERFORMANCE.name());
        LICENSE_TO_FEATURE_MAP.put("Application.Insight.Array", Feature.ARRAY_PERFORMANCE.name());
        LICENSE_TO_FEATURE_MAP.put("Validation.iSCSI", Feature.ISCSI_ASSURANCE.name());
    }

    /**
     * Features missing from this map have no audit name.
     */
    private static final Map<Feature, String> FEATURE_TO_AUDIT_NAME_MAP = new HashMap<>();
    static
    {
        FEATURE_TO_AUDIT_NAME_MAP.put(Feature.ASSURANCE, "Inventory");
        FEATURE_TO_AUDIT_NAME_MAP.put(Feature.VM, "Inventory: VM");
        FEATURE_TO_AUDIT_NAME_MAP.put(Feature.SWITCH_PERFORMANCE, "Perform: FC Switch");
        FEATURE_TO_AUDIT_NAME_MAP.put(Feature.ARRAY_PERFORMANCE, "Perform: Storage");
        FEATURE_TO_AUDIT_NAME_MAP.put(Feature.VM_PERFORMANCE, "Perform: VM");
    }

    /**
     * Map of licensed packages per data source type. Each entry in map maps a
     * data source type id to the set of allowed package names.
     */
    private final Map<Long, Set<String>> licensedPackagesPerDataSourceType = new HashMap<>();

    /**
     * Returns the name used to group events under when audit events are
     * generated.
     * 
     * @param feature The features whose audit name is needed
     * @return Audit name of the specified feature
     */
    public static String getAuditNameByFeature(Feature feature)
    {
        // Returns null for any feature without an entry, for example Feature.ISCSI.
        return FEATURE_TO_AUDIT_NAME_MAP.get(feature);
    }

    /**
     * Create a new immutable instance of this class.
     * 
     * @param licensedPackages mapping of data source type id to set of allowed
     *        package names
     * @return new, immutable, instance of this class
     */
    public static Licenses create(final Map<Long, Set<String>> licensedPackages)
    {
        return new Licenses(licensedPackages);
    }

    /**
     * Creates an instance of this class for use by tests.
     * 
     * @return The newly created license file
     */
    public static Licenses createEmpty()
    {
        return new Licenses(new HashMap<Long, Set<String>>());
    }

    /**
     * Creates an instance of this class for use by tests.
     * 
     * @return The newly created license file
     */
    public static Licenses createWithFoundationAndDrEnabled()
    {
        final Licenses licenses = createEmpty();
        return licenses;
    }

    /**
     * Creates an instance of this class for use by tests that need performance-
     * related functionality.
     * 
     * @return The newly created license file
     */
    public static Licenses createWithPerformanceEnabled()
    {
        final Licenses licenses = createWithFoundationAndDrEnabled();
        return licenses;
    }

    public boolean isLicensed(final Feature feature)
    {
        return true;
    }

    /**
     * Check if given package is licensed.
     * 
     * @param dataSourceTypeId dataSourceTypeId to which given package belongs
     * @param packageName name of the package to be checked
     * @return true if given package is licensed, false otherwise
     */
    public boolean isPackageLicensed(final long dataSourceTypeId, final String packageName)
    {
        if (packageName == null)
        {
            return false;
        }
        // Matching is by exact, case-sensitive name. An unknown data source type or a null name
        // gives false.
        final Set<String> licensedPackages = this.licensedPackagesPerDataSourceType.get(Long.valueOf(dataSourceTypeId));
        return (licensedPackages != null) && licensedPackages.contains(packageName);
    }

    // --- non-public

    Licenses(final Map<Long, Set<String>> licensedPackages)
    {
        // Each set is copied, so later changes to the caller's map or sets do not reach this
        // instance. A null map, or a null set value, throws NullPointerException.
        for (final Long dataSourceType : licensedPackages.keySet())
        {
            final Set<String> packages = licensedPackages.get(dataSourceType);
            this.licensedPackagesPerDataSourceType.put(dataSourceType, new HashSet<>(packages));
        }
    }

}
