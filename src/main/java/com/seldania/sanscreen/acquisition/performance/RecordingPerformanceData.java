/*
 * Loads recorded performance samples into in-memory tables, one per performance type given to the
 * constructor, nested as type, then sample key, then object key, then a Properties of measurement
 * name to value. load walks the sample's description properties and turns each one into a type and
 * a sample key. It then parses the stream that property names as semicolon-separated text whose
 * first row is a header. Header names are matched case-insensitively against current and legacy
 * counter names and stored under the current name. reload empties the tables first, so data from
 * the previous sample does not carry over.
 */
package com.seldania.sanscreen.acquisition.performance;

import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;
import com.seldania.sanscreen.hvperformance.interfaces.data.VirtualDiskMeasurements;
import com.seldania.sanscreen.storageperformance.interfaces.data.InternalVolumeMeasurements;
import com.seldania.sanscreen.storageperformance.interfaces.data.StorageNodeMeasurements;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class RecordingPerformanceData {

    private final EnumMap<PerformanceType, Map<String, Map<String, Properties>>> dataByType = new EnumMap<>(PerformanceType.class);

    public RecordingPerformanceData(PerformanceType... types){
        for (PerformanceType type : types) {
            dataByType.put(type, new HashMap<String, Map<String, Properties>>());
        }
    }

    public void clear(){
        for (Map<String, Map<String, Properties>> dataMap : dataByType.values()) {
            dataMap.clear();
        }
    }

    public Map<String, Map<String, Properties>> get(PerformanceType type){
        return dataByType.get(type);
    }

    public Map<String, Properties> get(PerformanceType type, String key){
        // Throws NullPointerException when the type was not registered in the constructor, and
        // returns null when the sample key is absent.
        return dataByType.get(type).get(key);
    }

    /**
     * Reloads the currently stored data by filling all of the maps with new data
     *
     * @param currentSample recording sample to use
     */
    public void reload(DSSessionFileReader.Sample currentSample){
        clear();
        load(currentSample);
    }

    /**
     * Filling the given data maps with the data from the given sample
     *
     * @param currentSample recording sample to use
     */
    public void load(DSSessionFileReader.Sample currentSample) {
        Properties sampleProps = currentSample.getDescription();
        for (String recordingKey : sampleProps.stringPropertyNames()) {
            // Description keys that map to no performance type are skipped silently.
            PerformanceType type = PerformanceType.getType(recordingKey);
            if(type == null){
                continue;
            }
            Map<String, Map<String, Properties>> target = dataByType.get(type);

            // A known type that was not registered is fatal, and tables filled earlier in this
            // load keep their data.
            if (target == null) {
                throw new RuntimeException("Unsupported type: " + type.name() + " for sample key: "
                        + recordingKey);
            }

            // The sample key is everything after the first hyphen, so "A-B-C" gives "B-C"; with no
            // hyphen indexOf returns -1 and the whole key is kept.
            int hyphenIndex = recordingKey.indexOf('-');
            String sampleKey = recordingKey.substring(hyphenIndex + 1);

            Map<String, Properties> mapToFill = new HashMap<>();
            // The map is registered before parsing, so a parse failure leaves a partly filled
            // entry, and a later key with the same sample key replaces this one.
            target.put(sampleKey, mapToFill);
            parseSampleDataStream(currentSample.getStream(sampleProps.getProperty(recordingKey)), mapToFill, type);
        }
    }

    protected void parseSampleDataStream(DSInputStream dataStream,
            Map<String, Properties> mapToFill, PerformanceType type) {

        // Maps each accepted header name, lower-cased, to the current measurement name; this makes
        // header lookup case-insensitive and folds legacy names into current ones.
        Map<String, String> measurementNamesMap = new HashMap<>();
        for (Enum measurementType : type.getMeasurementTypes()) {
            String name = PerformanceSampleUtils.getName(measurementType);
            measurementNamesMap.put(name.toLowerCase(), name);

            // fallback to previous counter name if defined
            String oldCounterName = PerformanceCounterNameConverter.getOldCounterName(name, type);
            if (StringUtils.isNotEmpty(oldCounterName)) {
                measurementNamesMap.put(oldCounterName.toLowerCase(), name);

                if (measurementType instanceof VirtualDiskMeasurements.VDiskMeasurementType) {
                    // Disk counters in vDisk
                    oldCounterName = "Disk" + oldCounterName;
                    measurementNamesMap.put(oldCounterName.toLowerCase(), name);
                } else if (measurementType == StorageNodeMeasurements.StorageNodeMeasurementType.CACHE_HIT_RATIO) {
                    measurementNamesMap.put("CacheHitPercent".toLowerCase(), name);
                } else if (measurementType == InternalVolumeMeasurements.InternalVolumeMeasurementType.READ_THROUGHPUT) {
                    measurementNamesMap.put("ReadTransferRate".toLowerCase(), name);
                } else if (measurementType == InternalVolumeMeasurements.InternalVolumeMeasurementType.WRITE_THROUGHPUT) {
                    measurementNamesMap.put("WriteTransferRate".toLowerCase(), name);
                }
            }
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(dataStream));
            String newline;
            List<String> headers = null;
            while ((newline = reader.readLine()) != null) {
                // Blank and '#' lines are skipped anywhere, so the header is the first line that
                // is neither.
                if(newline.isEmpty() || newline.startsWith("#")){
                    continue;
                }
                // String.split drops trailing empty fields, so only a line made of separators
                // alone, such as ";;", gives zero values.
                String[] values = newline.split(";");
                if (values.length == 0) {
                    throw new RuntimeException("Data file " + dataStream.getFileName() + " in sample "
                            + dataStream.getFileName() + " is not valid.");
                } else if (headers == null) {
                    // The first column is kept verbatim as the object key column; every other
                    // header must resolve, or the whole load fails.
                    headers = new ArrayList<>(values.length);
                    headers.add(values[0]);

                    for (int i = 1; i < values.length; i++) {
                        String header = values [i];

                        String measurementName = measurementNamesMap.get(header.toLowerCase());

                        if (measurementName == null) {
                            throw new IllegalArgumentException("Unexpected measurement name: "
                                    + header + " in recording " + dataStream.getFileName());
                        }

                        headers.add(measurementName);
                    }

                    continue;
                }
                Properties curProps = new Properties();

                String objKey = values[0];
                for (int i = 1; i < values.length; i++) {
                    // Empty cells are left out, so a missing value shows up as an absent property
                    // rather than an empty string.
                    if(StringUtils.isNotEmpty(values[i])){
                        curProps.setProperty(headers.get(i), values[i]);
                    }
                }
                // A repeated object key replaces the earlier row.
                mapToFill.put(objKey, curProps);
            }
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        } finally {
            // Closing the reader also closes the underlying data stream, on success and on
            // failure.
            IOUtils.closeQuietly(reader);
        }
    }

}
