/*
 * Holds the configuration of a recorded simulation. `load` and `loadFromXML` read a properties
 * stream, pull out the data source type, name, ID and package name, and keep the remaining entries
 * for lookup. `loadFromOldZip` reads the older XML description, takes the same three data source
 * fields, and splits the rest between these properties and the given root sample's description.
 * Licenses are always an empty set created by the constructor. Call a load method before the
 * getters, otherwise type and ID read zero and name and package read null.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.simulation;

import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.legacy.DSSessionFileBase;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.legacy.LegacySimulationSample;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class ConfigurationProperties {
    /**
     * After loading, holds only the entries not taken as data source fields; `getProperties` hands
     * out this same live instance.
     */
    private final Properties properties = new Properties();
    private final Licenses licenses;
    private long dataSourceType;
    private String dataSourceName;
    private long dataSourceID;
    private String packageName;

    public ConfigurationProperties() {
        licenses = Licenses.createEmpty();
    }

    public void load(InputStream inStream) throws IOException {
        properties.load(inStream);
        setupConfigurationFromProperties();
    }

    public void loadFromXML(InputStream inStream) throws IOException {
        properties.loadFromXML(inStream);
        setupConfigurationFromProperties();
    }

    private void setupConfigurationFromProperties() {
        // `remove` both reads and strips each key so it does not stay among the generic
        // properties; a missing type or ID key gives null, which `Long.parseLong` rejects with
        // `NumberFormatException`.
        dataSourceType = Long.parseLong((String) properties.remove(RecordingUtils.dataSourceTypeProperty));
        dataSourceName = (String) properties.remove(RecordingUtils.dataSourceNameProperty);
        dataSourceID = Long.parseLong((String) properties.remove(RecordingUtils.dataSourceIDProperty));
        packageName = (String) properties.remove(RecordingUtils.packageNameProperty);
        // The package name key is optional and falls back to "foundation" when absent.
        if (packageName == null) {
            packageName = "foundation";
        }
    }

    /**
     * Entries are added to the existing properties without clearing them first.
     */
    public void loadFromOldZip(InputStream oldDescriptionStream, LegacySimulationSample rootSimulationSample) throws IOException {
        Properties oldProps = new Properties();
        oldProps.loadFromXML(oldDescriptionStream);

        dataSourceType = Long.parseLong((String) oldProps.remove(DSSessionFileBase.dataSourceTypeProperty));
        dataSourceName = (String) oldProps.remove(DSSessionFileBase.dataSourceNameProperty);
        dataSourceID = Long.parseLong((String) oldProps.remove(DSSessionFileBase.dataSourceIDProperty));
        // The old format's package name key is not read here; any such entry is copied into
        // properties by the loop below.
        packageName = "foundation";

        String key;
        for (Map.Entry<Object, Object> prop : oldProps.entrySet()) {
            key = (String) prop.getKey();
            // old originator keys move to the sample description in the dash-separated form
            if (key.startsWith("system.originator.key.")) {
                // For example "system.originator.key.IP_Address" becomes
                // "system.originator.key-IP_Address", the form
                // `AbstractSimulationSample.getDescriptionProperty` reads with prefix
                // "system.originator.key".
                rootSimulationSample.getDescription().put("system.originator.key-" + key.substring("system.originator.key.".length()), prop.getValue());
            } else {
                properties.put(key, prop.getValue());
            }
        }
    }


    public long getDataSourceType() {
        return dataSourceType;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public long getDataSourceID() {
        return dataSourceID;
    }

    public String getPackageName() {
        return packageName;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * Returns null for absent keys, including the data source keys already removed during loading.
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public Licenses getLicenses() {
        return licenses;
    }
}
