/*
 * Publishes a server sample set. It first runs the set's adjustment, then resolves server ids for
 * its samples and checks its integrity. Next it writes a JSON recording file of the filtered
 * samples and finally passes the set to the update listener. Id resolution can write
 * semicolon-delimited text dumps and can stop the whole flow with DataSourceErrorException when a
 * required mapping is missing. The dumpSamples overloads build those text tables, and join builds
 * the hyphenated file-name suffixes they use.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.BasePackage;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceIdResolver;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.performance.listener.ServerId;
import com.seldania.sanscreen.acquisition.performance.samples.DeviceType;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.Sample;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.performance.samples.SampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.type.MeasurementType;
import com.seldania.sanscreen.acquisition.performance.samples.utils.MeasurementConversionUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class PerformanceSampleReporter
{
    private static final Logger logger = Logger.getLogger( PerformanceSampleReporter.class );

    /**
     * Separates columns in the text dumps, both in the header and in every sample row.
     */
    public static final char   COLUMN_DELIMITER = ';';
    public static final String SERVER_ID_COLUMN_HEADER = "serverId";

    public static final String EOL = "\n";

    public static <SS extends ServerSample> void reportPerformance(final BaseDataSource dataSource,
        final BasePackage perfPackage, final PerformanceUpdateListener performanceUpdateListener,
        final ServerSampleSet<SS> sampleSet, final long leaseTime, final long serverTime, PerformanceIdResolver idResolver)
            throws DataSourceErrorException, FrameworkException
    {
        // Passes a null suffix and tracker, so file names get no suffix and no writer is handed to
        // a tracker.
        reportPerformance(dataSource, perfPackage, performanceUpdateListener, sampleSet, leaseTime, serverTime,
            idResolver, null, null);
    }

    public static <SS extends ServerSample> void reportPerformance(final BaseDataSource dataSource,
        final BasePackage perfPackage, final PerformanceUpdateListener performanceUpdateListener,
        final ServerSampleSet<SS> sampleSet, final long leaseTime, final long serverTime, PerformanceIdResolver idResolver,
        String suffix)
            throws DataSourceErrorException, FrameworkException
    {
    }

    public static <SS extends ServerSample> void reportPerformance(final BaseDataSource dataSource,
        final BasePackage perfPackage, final PerformanceUpdateListener performanceUpdateListener,
        final ServerSampleSet<SS> sampleSet, final long leaseTime, final long serverTime, PerformanceIdResolver idResolver,
        String suffix, TimeoutTracker tracker)
        throws DataSourceErrorException, FrameworkException
    {
        // A set with no samples writes no file and never reaches the listener.
        if (!sampleSet.hasSamples())
        {
            return;
        }
        // The adjustment runs before id resolution and the integrity check, so the JSON file and
        // the listener both see the adjusted and resolved set.
        sampleSet.adjust();

        // If this throws, the method stops here: no JSON is written and the listener is not
        // called.
        resolveServerIds(perfPackage, performanceUpdateListener, sampleSet, idResolver, suffix, tracker);

        sampleSet.checkIntegrity();

        // create json file
        DSFileWriter jsonWriter = null;
        try
        {
            // Calc output file name
            String keyPrefix = sampleSet.getSampleMetadata().getElement().getKeyPrefix();
            // The file is described as "json-" plus the key prefix, and its name is the device key
            // string plus "_" and the suffix when one is given. For example, suffix "a" gives
            // "<deviceKey>_a", whereas the text dumps use "-" separators from join.
            jsonWriter = perfPackage.getRecordingSession().getCurrentSample().createTextWithDescription(
                perfPackage.getConfiguration(), DataSourceOutputFileType.perfdata, "json-" + keyPrefix, sampleSet.getDeviceKeyString() + ((suffix != null) ? "_" + suffix : ""), "json");
            if (tracker != null)
            {
                // The writer goes to the tracker before anything is written to it.
                tracker.accept(jsonWriter);
            }

            // Generate JSON file
            jsonWriter.writeln("{");
            jsonWriter.writeln("\"dataSourceId\": " + dataSource.getDataSourceID() + ",");
            jsonWriter.writeln("\"sampleType\": \"" + sampleSet.getSampleMetadata().getElementName() + "\",");
            jsonWriter.writeln("\"parentKey\": \"" + sampleSet.getDeviceKeyString() + "\",");
            jsonWriter.writeln("\"timestamp\": " + serverTime + ",");
            jsonWriter.writeln("\"leaseTime\": " + leaseTime + ",");

            jsonWriter.writeln("\"samples\": [");
            // The delimiter is empty before the first sample and ",\n" after it, so three samples
            // come out as s1,\ns2,\ns3 with no trailing comma inside the JSON array.
            String delim = "";
            // Only the filtered set feeds the JSON, while the listener call below receives the
            // unfiltered sampleSet.
            ServerSampleSet<SS> filteredSampleSet = sampleSet.filterUnmappedSamples();
            final Map<String, String> keyToSample = MeasurementConversionUtils.toJson(serverTime, filteredSampleSet);
            for (String sample : keyToSample.values())
            {
                jsonWriter.write(delim + sample);
                delim = ",\n";
            }
            jsonWriter.writeln("\n]");
            jsonWriter.writeln("}");
        }
        catch (IOException e)
        {
            // A write failure is only logged, and the listener is still called afterwards.
            logger.error(perfPackage.getLogPrefix() + " - Failed to create a json recording file for " +
                sampleSet.getSampleMetadata().getElementName() + " performance data", e);
        }
        finally
        {
            // Also runs when createTextWithDescription failed and jsonWriter is still null, which
            // closeQuietly tolerates.
            IOUtils.closeQuietly(jsonWriter);
        }

        // now handle update
        performanceUpdateListener.reportPerformance(dataSource, sampleSet, leaseTime, serverTime, idResolver, suffix, tracker);
    }

    /**
     * Resolves the ServerIds of the samples in the SampleSet; fails when a required mapping is missing.
     */
    private static <SS extends ServerSample> void resolveServerIds(final BasePackage perfPackage,
        final PerformanceUpdateListener performanceUpdateListener, final ServerSampleSet<SS> sampleSet,
        PerformanceIdResolver idResolver, String suffix, TimeoutTracker tracker)
        throws DataSourceErrorException
    {
        // Without a resolver, the set must carry its own mapping. With one, each sample key is
        // resolved through it.
        if (idResolver == null)
        {
            if (!sampleSet.hasExplicitMapping())
            {
                // All samples (null filter) are dumped under suffix "-ex", or "-ex-a" for suffix
                // "a", before deciding whether to fail.
                dumpSamples(perfPackage, sampleSet, join("-", "ex", suffix), null, tracker);

                // No server id resolver and no explicit mapping
                if (performanceUpdateListener.isServerIdMapRequired())
                {
                    // Throws only when the listener requires a server id map. Otherwise the method
                    // warns and returns, skipping the recording dumps at the end.
                    String msg = "No ServerIdMap for SampleSet for " + sampleSet.getName();
                    throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, msg, msg);
                }
                logger.warn(perfPackage.getLogPrefix() + " - Missing idResolver for SampleSet " + sampleSet.getName());
                return;
            }
            // With explicit mapping, unmapped samples are only counted in a warning and never
            // cause a failure.
            ServerSampleSet.SampleCounts counts = sampleSet.getCounts();
            if (counts.getUnmappedSampleCount() != 0)
            {
                logger.warn(perfPackage.getLogPrefix() + " - " + counts.getUnmappedSampleCount() + " of " + counts.getTotalSampleCount()
                    + " samples are unmapped in SampleSet " + sampleSet.getName());
            }
        }
        else
        {
            final ElementType element = sampleSet.getSampleMetadata().getElement();
            ServerObjectType type = element.getServerObjectType();

            // Samples of storage sub-elements are keyed relative to their storage device,
            // so their keys are prefixed with the storage's ServerId.
            String deviceString = "";
            DeviceType deviceType = type.getDeviceType();
            // Sub-elements of a storage device, meaning device type STORAGE but not the STORAGE
            // object type itself, resolve their keys relative to the storage. The storage's own
            // ServerId must therefore be found first, and if it is missing the samples are dumped
            // and the method throws.
            if ( (deviceType == DeviceType.STORAGE)  &&  (type != ServerObjectType.STORAGE) )
            {
                String deviceKey = sampleSet.getDeviceKeyString();
                ServerId deviceServerId = idResolver.resolveKey(deviceKey, ServerObjectType.STORAGE);
                if (deviceServerId == null)
                {
                    dumpSamples(perfPackage, sampleSet, join("-", "ex", suffix), null, tracker);
                    String msg = "No ServerIdMap entry for SampleSet StorageKey for " + sampleSet.getSampleMetadata().getDeviceName() + " " + sampleSet.getDeviceKey();
                    throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, msg, msg);
                }
                // For example, a storage id printing as "S1" and sample key "vol7" are resolved
                // together as "S1//vol7".
                deviceString = deviceServerId.toString() + "//";
            }

            // Resolve the ServerIds for this SampleSet
            int total = 0;
            int unmapped = 0;
            // Samples that already hold a ServerId are counted in the total but not resolved
            // again. Only samples the resolver cannot map count as unmapped, and they produce a
            // warning, not an error.
            for (SS sample : sampleSet.getSamples())
            {
                ++total;
                ServerId serverId = sample.getServerId();
                if  (serverId != null)
                {
                    continue;
                }
                serverId = idResolver.resolveKey(deviceString + sample.getKey(), type);
                if (serverId != null)
                {
                    sample.setServerId(serverId);
                    continue;
                }
                ++unmapped;
            }

            // Check all samples were mapped
            if (unmapped != 0)
            {
                logger.warn(perfPackage.getLogPrefix() + " - " + unmapped + " of " + total + " samples are unmapped in SampleSet "
                    + sampleSet.getName());
            }
        }

        // In recording mode, two files are written from the same set. Mapped samples go under
        // join("-", suffix), which is empty for a null suffix, and unmapped samples go under the
        // "-ex" variant.
        if (perfPackage.getConfiguration().isRecording())
        {
            dumpSamples(perfPackage, sampleSet, join("-", suffix), sample -> sample.hasServerId(), tracker);
            dumpSamples(perfPackage, sampleSet, join("-", "ex", suffix), sample -> !sample.hasServerId(), tracker);
        }
    }

    /**
     * The suffix is appended straight to the device key string, so callers pass a leading "-"
     * built by join. A null filter writes every sample. An IOException is logged rather than
     * thrown, and the writer is closed in every case.
     */
    public static <S extends Sample> void dumpSamples(BasePackage aPackage,
        SampleSet<S> sampleSet, String suffix, Predicate<S> filter, TimeoutTracker tracker)
    {
        SampleMetadata<S> sampleMetadata = sampleSet.getSampleMetadata();
        DSFileWriter sampleWriter = null;
        try
        {
            // Calc output file name
            String keyPrefix = sampleMetadata.getElement().getKeyPrefix();
            sampleWriter = aPackage.getRecordingSession().getCurrentSample().createTextWithDescription(
                aPackage.getConfiguration(), DataSourceOutputFileType.perfdata, keyPrefix, sampleSet.getDeviceKeyString() + suffix, "txt");
            if (tracker != null)
            {
                tracker.accept(sampleWriter);
            }

            dumpSamples(sampleWriter, sampleSet, filter);
        }
        catch (IOException e)
        {
            logger.error(aPackage.getLogPrefix() + " - Failed to create a recording file for " +
                sampleMetadata.getElementName() + " performance data", e);
        }
        finally
        {
            IOUtils.closeQuietly(sampleWriter);
        }
    }

    public static <S extends Sample> void dumpSamples(BasePackage aPackage,
        SampleSet<S> sampleSet, TimeoutTracker tracker)
    {
        // Writes every sample to a file named by the device key alone.
        dumpSamples(aPackage, sampleSet, "", null, tracker);
    }

    /**
     * Only ServerSampleSet instances get the serverId column. For active measurements A and B the
     * header is "key;serverId;A;B". The same Set reference drives the header and the rows, which
     * keeps each value under its column.
     */
    public static <S extends Sample> void dumpSamples(Writer sampleWriter, SampleSet<S> sampleSet, Predicate<S> filter)
        throws IOException
    {
        boolean isServerSampleSet = sampleSet instanceof ServerSampleSet;

        // Write out the column headers (key, server id and active measurements)
        sampleWriter.write("key");
        if (isServerSampleSet)
        {
            sampleWriter.write(COLUMN_DELIMITER);
            sampleWriter.write(SERVER_ID_COLUMN_HEADER);
        }

        Set<MeasurementType> measurementTypes = sampleSet.getActiveMeasurements();
        for (MeasurementType column : measurementTypes)
        {
            sampleWriter.write(COLUMN_DELIMITER);
            sampleWriter.write(column.getName());
        }
        sampleWriter.write(EOL);

        // Write out the samples
        for (S sample: sampleSet.getSamples())
        {
            if (filter != null)
            {
                if (!filter.test(sample))
                {
                    continue;
                }
            }
            sampleWriter.write(sample.getKey());
            if (isServerSampleSet)
            {
                sampleWriter.write(COLUMN_DELIMITER);
                ServerId serverId = ((ServerSample)sample).getServerId();
                sampleWriter.write(ServerId.toLogString(serverId));
            }
            for (MeasurementType column: measurementTypes)
            {
                sampleWriter.append(COLUMN_DELIMITER);
                Object value = sample.getValue(column);
                // A null value still gets its delimiter and leaves an empty field, so a row such
                // as "k1;<id>;5;" keeps the column count of the header.
                if (value != null)
                {
                    sampleWriter.append(value.toString());
                }
            }
            sampleWriter.append(EOL);
        }
    }

    /**
     * Each non-empty part is preceded by the delimiter, and null or empty parts are dropped, so
     * the result starts with the delimiter unless it is empty. For example, join("-", "ex", null)
     * gives "-ex", and join("-", null) gives "" because the single null part is skipped.
     */
    public static String join(String delimiter, String...parts)
    {
        if (ArrayUtils.isEmpty(parts))
        {
            return "";
        }

        StringBuilder buf = new StringBuilder();
        for (String part : parts)
        {
            if (StringUtils.isNotEmpty(part))
            {
                buf.append(delimiter).append(part);
            }
        }
        return buf.toString();
    }
}
