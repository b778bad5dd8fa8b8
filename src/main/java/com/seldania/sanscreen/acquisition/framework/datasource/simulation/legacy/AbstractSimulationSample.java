package com.seldania.sanscreen.acquisition.framework.datasource.simulation.legacy;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Base for legacy samples. Subclasses supply the description and the streams, and every lookup
 * here is derived from those two.
 */
public abstract class AbstractSimulationSample implements DSSessionFileReader.Sample {
    @Override
    public abstract Properties getDescription();

    /**
     * This can return either the property with the given name from the description, or a property inside a "compound"
     * property. For example with prefix="system.originator.key" and key="name" this method will return the value of a
     * description property with key named "system.originator.key-name".
     */
    public String getDescriptionProperty(String prefix, String key) {
        // Returns null when the description has no such key.
        return getDescription().getProperty(prefix + "-" + key);
    }


    /**
     * For given prefix this method returns a sub-configuration consisting of properties with keys starting with
     * given "prefix" followed by "-". The returned properties have keys with the "prefix-" part removed.
     *
     * For example given prefix "system.originator.key" the properties
     * "system.originator.key-name" and "system.originator.key-type"
     * will be returned as "name" and "type" respectively.
     *
     * @param prefix the prefix for the properties to be included in the returned sub-configuration
     * @return properties, with keys the same as description properties, but with "prefix-" part removed.
     */
    public Properties getDescription(String prefix) {
        Properties subProps = new Properties();
        String key;
        // The description is scanned on every call, and a new Properties object is returned.
        for (Map.Entry<Object, Object> prop : getDescription().entrySet()) {
            key = (String) prop.getKey();
            // The "-" is required, so "system.originator.keyX" is excluded. A key equal to
            // "prefix-" alone maps to the empty string. Values are copied unchanged.
            if (key.startsWith(prefix + "-")) {
                subProps.put(key.substring(prefix.length()+1), prop.getValue());
            }
        }
        return subProps;
    }


    /**
     * @return a list of all (recognized) streams in this sample
     * @see #getStream(DataSourceOutputFileType)
     */
    @Override
    public abstract List<DSInputStream> getStreams();

    /**
     * Retrieves the stream with the given file name.
     *
     * @param fileName the file name of the stream to return
     * @return the stream, or <code>null</code> if there is none
     */
    @Override
    public DSInputStream getStream(String fileName) {
        // The first match in getStreams order wins. A null fileName never equals a stream's name,
        // so it yields null.
        for (DSInputStream stream : getStreams()) {
            if (stream.getFileName().equals(fileName)) {
                return stream;
            }
        }
        return null;
    }

    /**
     * @param type the type of streams to return
     * @return all streams belonging to this sample with given type
     */
    @Override
    public List<DSInputStream> getStreams(DataSourceOutputFileType type) {
        List<DSInputStream> res = new LinkedList<>();
        for (DSInputStream stream : getStreams()) {
            // Matches by file-name prefix, so every file whose name begins with the type's string
            // form is included. The result is empty when nothing matches.
            if (stream.getFileName().startsWith(type.toString())) {
                res.add(stream);
            }
        }
        return res;
    }

    /**
     * Call {@link #getStreams(DataSourceOutputFileType)} and obtain a single stream.
     * The call to {@link #getStreams(DataSourceOutputFileType)} must return exactly one stream.
     *
     * @param type the type of stream
     * @return the single stream
     * @throws FrameworkException if not exactly one stream is found
     */
    public DSInputStream getStream(DataSourceOutputFileType type) throws FrameworkException {
        List<DSInputStream> streams = getStreams(type);
        // Both zero and several matches throw, and the message reports the count found.
        if (streams.size() != 1) {
            throw new FrameworkException("Expected to find one simulation stream of type "+type.toString()+" but found : "+streams.size());
        }
        return streams.get(0);
    }

    /**
     * Looks for a property in the description with key `prefix-key`. If such a property is found its
     * value is treated as the name of a stream file in the sample package.
     * The stream file is then returned, or <code>null</code> if no such file is found.
     *
     * For example given prefix "system.originator.key" and key "IP_Address" the stream named by the value of the
     * property "system.originator.key-IP_Address" will be returned.
     *
     * @param type the type of stream
     * @param prefix the prefix for the description key
     * @param key the remainder of the description key to search for
     * @return the stream whose file name is given in the description property, or <code>null</code> if no such stream in sample
     */
    public DSInputStream getStreamByDescription(DataSourceOutputFileType type, String prefix, String key) throws FrameworkException {
        // If the description property is missing, the name is null and the lookup below returns
        // null.
        String sensorLogFileName = getDescriptionProperty(prefix, key);
        return getStream(sensorLogFileName);
    }
}
