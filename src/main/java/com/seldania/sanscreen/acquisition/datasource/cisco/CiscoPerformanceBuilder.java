/*
 * Collects raw port traffic and error counters from one Cisco switch over SNMP and turns them into
 * per-port samples keyed by WWN. The public queryPerformance connects to the switch IP held in the
 * performance state, stamps the sample set with the device uptime, then runs a performance pass
 * and an error pass over the known FC interface indexes. Each pass copies the index set and tries
 * one table after another; an index leaves the copy once a table yields a positive counter for it,
 * so later tables are only asked about ports still unresolved. Every stage writes into one shared
 * sample per WWN, and samples left with no positive value are dropped at the end.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco;

import com.seldania.commons.util.MapOfLists;
import com.seldania.sanscreen.acquisition.datasource.cisco.config.CiscoSnmpPerpormanceConfiguration;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIf;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.datasource.RawPortSample;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.RawTimedSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.Sample;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.performance.samples.SampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.type.BigIntegerMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.MeasurementType;
import com.seldania.sanscreen.acquisition.snmp.SnmpConnection;
import com.seldania.sanscreen.acquisition.snmp.SnmpConnectionFactory;
import com.seldania.sanscreen.acquisition.snmp.SnmpRecord;
import com.seldania.sanscreen.acquisition.snmp.SnmpTable;
import com.seldania.sanscreen.acquisition.snmp.SnmpUtils;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfigHelper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Holds no per-query state besides the data source and the switch state given at construction, so
 * each queryPerformance call builds its own connection and sample set.
 */
public class CiscoPerformanceBuilder {

    /**
     * Static, so the level set by setPerformanceLoggerLevel applies to every builder instance of
     * this class, not only the one making the call.
     */
    private static final Logger logger = Logger.getLogger(CiscoPerformanceBuilder.class);

    /** Maps CISCO MIB variable names to their respective measurements. */
    private static final NameMapping[] C3_NAME_MAPPINGS = new NameMapping[] {
            new NameMapping("fcIfC3InFrames",   RawPortSample.RX_FRAMES),
            new NameMapping("fcIfC3OutFrames",  RawPortSample.TX_FRAMES),
            new NameMapping("fcIfC3InOctets",   RawPortSample.RX_BYTES),
            new NameMapping("fcIfC3OutOctets",  RawPortSample.TX_BYTES),
            new NameMapping("fcIfC3Discards",   RawPortSample.CLASS3_DISCARD_COUNT)
    };

    /**
     * Same five measurements as the C3 mapping, but read from the Cf accounting table;
     * queryEPortPerformanceStats uses it for ports the C3 table left without a positive value.
     */
    private static final NameMapping[] CF_NAME_MAPPINGS = new NameMapping[] {
            new NameMapping("fcIfCfInFrames",   RawPortSample.RX_FRAMES),
            new NameMapping("fcIfCfOutFrames",  RawPortSample.TX_FRAMES),
            new NameMapping("fcIfCfInOctets",   RawPortSample.RX_BYTES),
            new NameMapping("fcIfCfOutOctets",  RawPortSample.TX_BYTES),
            new NameMapping("fcIfCfDiscards",   RawPortSample.CLASS3_DISCARD_COUNT)
    };

    /** Maps CISCO MIB variable names to their respective measurements. */
    private static final NameMapping[] ERROR_NAME_MAPPINGS = new NameMapping[] {
            new NameMapping("fcIfSyncLosses",                   RawPortSample.SYNC_LOSS_COUNT),
            new NameMapping("fcIfSigLosses",                    RawPortSample.SIGNAL_LOSS_COUNT),
            new NameMapping("fcIfInvalidCrcs",                  RawPortSample.CRC_ERROR_COUNT),
            new NameMapping("fcIfFramesTooLong",                RawPortSample.FRAME_TOO_LONG_COUNT),
            new NameMapping("fcIfFramesTooShort",               RawPortSample.FRAME_TOO_SHORT_COUNT),
            new NameMapping("fcIfLinkResetIns",                 RawPortSample.RX_LINK_RESET_COUNT),
            new NameMapping("fcIfLinkResetOuts",                RawPortSample.TX_LINK_RESET_COUNT),
            new NameMapping("fcHCIfBBCreditTransistionToZero",  RawPortSample.RX_ZERO_BB_CREDIT),
            new NameMapping("fcHCIfBBCreditTransistionFromZero",RawPortSample.TX_ZERO_BB_CREDIT),
            new NameMapping("fcIfTxWtAvgBBCreditTransitionToZero",  CiscoRawPortSample.TX_ZERO_BB_CREDIT_100_MS),
            new NameMapping("fcIfTimeOutDiscards",              RawPortSample.TX_TIMEOUT_DISCARDS),
            new NameMapping("fcIfLinkFailures",                 RawPortSample.LINK_FAILURE_COUNT)
    };

    /** Column groups of fcIfErrorTable, by MIB revision. */
    private static final String [] fcIfErrorGroup = new String[]{
            "fcIfLinkFailures", "fcIfSyncLosses", "fcIfSigLosses",
            "fcIfPrimSeqProtoErrors", "fcIfInvalidTxWords", "fcIfInvalidCrcs", "fcIfDelimiterErrors",
            "fcIfAddressIdErrors", "fcIfLinkResetIns", "fcIfLinkResetOuts", "fcIfOlsIns", "fcIfOlsOuts",
            "fcIfRuntFramesIn", "fcIfJabberFramesIn", "fcIfTxWaitCount", "fcIfFramesTooLong", "fcIfFramesTooShort",
            "fcIfLRRIn", "fcIfLRROut", "fcIfNOSIn", "fcIfNOSOut", "fcIfFragFrames", "fcIfEOFaFrames",
            "fcIfUnknownClassFrames", "fcIf8b10bDisparityErrors", "fcIfFramesDiscard", "fcIfELPFailures",
            "fcIfBBCreditTransistionFromZero", "fcIfEISLFramesDiscard", "fcIfFramingErrorFrames"
    };

    /**
     * Revision groups are handed to SnmpUtils.readTableWithIndexes together with the base group
     * when the error table is read.
     */
    private static final String[] fcIfErrorGroupRev2 = new String[] {
            "fcIfTimeOutDiscards",
            "fcIfOutDiscards",
            "fcIfCreditLoss",
            "fcIfTxWtAvgBBCreditTransitionToZero"
        };

    private static final String[] fcIfErrorGroupRev3 = new String[] {
            "fcIfBBCreditTransistionToZero",
            "fcHCIfBBCreditTransistionFromZero",
            "fcHCIfBBCreditTransistionToZero"
    };

    /**
     * Shared by every sample set this builder creates; it tags the samples as PORT elements of the
     * Cisco raw port sample class.
     */
    private static final SampleMetadata<CiscoRawPortSample> CISCO_RAW_PORT_SAMPLES_METADATA =
            new SampleMetadata<CiscoRawPortSample>(ElementType.PORT, CiscoRawPortSample.class);

    /**
     * Supplies the SNMP configuration, the simulation flag and the performance-debug flag
     * consulted throughout the queries.
     */
    private final CiscoPerformancePackage dataSource;
    /**
     * Source of the switch IP and WWN, the FC interface indexes to query and the lookup from index
     * to CiscoIf used to map table rows back to ports.
     */
    private final CiscoSwitchPerformanceState performanceState;

    CiscoPerformanceBuilder(CiscoPerformancePackage dataSource, CiscoSwitchPerformanceState performanceState) {
        this.dataSource = dataSource;
        this.performanceState = performanceState;
    }

    /**
     * Fetch Port Performance Data from device.
     *
     * @param rawPortErrorSampleSet receives the raw port error samples
     *
     * @return Raw Port Performance and Error Data.
     */
    public RawTimedSampleSet<CiscoRawPortSample> queryPerformance(SampleSet<CiscoRawPortErrorSample> rawPortErrorSampleSet)
            throws DataSourceErrorException
    {
        // Done first so that every debug message of this query follows the current
        // performance-debug setting.
        setPerformanceLoggerLevel();
        SnmpConnection connection = null;
        try {
            // The default SNMP settings are reused with only the IP swapped for this switch's
            // address.
            SnmpConfig config = SnmpConfigHelper.cloneWithDifferentIP(
                    dataSource.getConfiguration().getDefaultSnmpConfig(),
                    performanceState.getIp());
            connection = SnmpConnectionFactory.createRecordingConnection(dataSource, config);
            connection.connect();
            // The set is keyed by the switch WWN and timestamped with the uptime read over the
            // same connection before any counters are fetched.
            RawTimedSampleSet<CiscoRawPortSample> rawPortSampleSet =
                new RawTimedSampleSet<CiscoRawPortSample>(performanceState.getWwn(),
                        CISCO_RAW_PORT_SAMPLES_METADATA,
                        queryTime(connection));
            // The rawPortErrorSampleSet is modified in this step...
            queryPerformance(rawPortSampleSet, rawPortErrorSampleSet, connection);
            return rawPortSampleSet;
        } finally {
            // A connection created but failing in connect is still disconnected here, since the
            // variable is already non-null.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Performance stats run before error stats, and both before removeEmptySamples, because the
     * error pass adds counters to samples created by the performance pass, and only after both can
     * a sample be judged empty.
     */
    private void queryPerformance(RawTimedSampleSet<CiscoRawPortSample> rawPortSampleSet,
            SampleSet<CiscoRawPortErrorSample> errorRateSampleSet,
            SnmpConnection connection) throws DataSourceErrorException
    {
        Set<Long> fcIfIndexes = performanceState.getFcIfIndexes();
        // With no indexes nothing is read, so the returned set stays empty apart from its
        // timestamp.
        if (fcIfIndexes.isEmpty()) {
            // no ports to query
            return;
        }
        queryPerformanceStats(fcIfIndexes, rawPortSampleSet, connection);
        queryErrorStats(fcIfIndexes, rawPortSampleSet, errorRateSampleSet, connection);
        removeEmptySamples(rawPortSampleSet);
    }

    /**
     * The copy keeps the state's own index set untouched; the three stages shrink the copy in
     * turn, F-port table first, then E-port, then VFC, so each later stage only sees indexes not
     * yet resolved.
     */
    private void queryPerformanceStats(Set<Long> fcIfIndexes,
            RawTimedSampleSet<CiscoRawPortSample> perfSamples,
            SnmpConnection connection) throws DataSourceErrorException
    {
        if (fcIfIndexes.isEmpty()) {
            // nothing left to query
            return;
        }
        Set<Long> remainingFcIfIndexes = new HashSet<Long>(fcIfIndexes);
        queryFPortPerformanceStats(remainingFcIfIndexes, perfSamples, connection);
        queryEPortPerformanceStats(remainingFcIfIndexes, perfSamples, connection);
        queryVfcPortPerformanceStats(remainingFcIfIndexes, perfSamples, connection);
        // Indexes still left here produced no positive counter in any table, though they may still
        // have an all-zero sample that removeEmptySamples later drops.
        if (!remainingFcIfIndexes.isEmpty() && logger.isDebugEnabled()) {
            logger.debug("Found no performance stats for interfaces: " + remainingFcIfIndexes);
        }
    }

    /**
     * Starts again from the full index set, not from what the performance pass left, so every port
     * gets an error lookup; FC error table first, then the interface table for VFC ports.
     */
    private void queryErrorStats(Set<Long> fcIfIndexes,
            RawTimedSampleSet<CiscoRawPortSample> perfSamples,
            SampleSet<CiscoRawPortErrorSample> errorRateSampleSet,
            SnmpConnection connection) throws DataSourceErrorException
    {
        if (fcIfIndexes.isEmpty()) {
            // nothing left to query
            return;
        }
        Set<Long> remainingFcIfIndexes = new HashSet<Long>(fcIfIndexes);
        queryFcErrorStats(remainingFcIfIndexes, perfSamples, errorRateSampleSet, connection);
        queryVfcErrorStats(remainingFcIfIndexes, perfSamples, connection);
        if (!remainingFcIfIndexes.isEmpty() && logger.isDebugEnabled()) {
            logger.debug("Found no error stats for interface(s): " + remainingFcIfIndexes);
        }
    }

    private void queryFPortPerformanceStats(Set<Long> fcIfIndexes,
            RawTimedSampleSet<CiscoRawPortSample> perfSamples,
            SnmpConnection connection) throws DataSourceErrorException
    {
        if (fcIfIndexes.isEmpty()) {
            // nothing left to query
            return;
        }
        // Kept only to report how many ports this stage resolved, as the difference from the
        // shrunken set.
        int startingPortCount = fcIfIndexes.size();
        // Only the rows for the requested indexes are read, each row yielding the columns named in
        // the C3 mapping.
        SnmpTable table = connection.readTableWithIndexes("fcIfC3AccountingTable",
                extractNames(C3_NAME_MAPPINGS), ifIndexesToSnmpIndexes(fcIfIndexes));
        for (SnmpRecord record : table.getTable()) {
            Long ifIndex = Long.valueOf(record.getIndices().get("ifIndex"));
            
            CiscoIf fcIf = performanceState.getFcIf(ifIndex);
            // Returns true only when the index is unknown and the run is simulated; an unknown
            // index outside simulation throws instead.
            if (isNull(fcIf, ifIndex)) {
                // unknown interface, only tolerated in simulation runs
                continue;
            }
            // A sample is created even when every value is zero or missing; the index is removed
            // only if some value was positive, leaving it for the E-port stage otherwise.
            boolean statsFound = savePerformanceStats(getCreateSample(perfSamples, fcIf), record, C3_NAME_MAPPINGS);
            if (statsFound) {
                fcIfIndexes.remove(ifIndex);
            }
        }
        if (logger.isDebugEnabled()) {
            int collectedPortCount = startingPortCount - fcIfIndexes.size();
            logger.debug("Collected F-port performance stats for " + collectedPortCount + "/" +
                    startingPortCount + " port(s)");
        }
    }

    private void queryEPortPerformanceStats(Set<Long> fcIfIndexes,
            RawTimedSampleSet<CiscoRawPortSample> perfSamples,
            SnmpConnection connection) throws DataSourceErrorException
    {
        if (fcIfIndexes.isEmpty()) {
            // nothing left to query
            return;
        }
        int startingPortCount = fcIfIndexes.size();
        SnmpTable table;
        // Unlike the C3 table, a failed read of this table is tolerated in simulation: the stage
        // logs a warning and leaves the remaining indexes for the VFC stage.
        try {
            table = connection.readTableWithIndexes(
                    "fcIfCfAccountingTable", extractNames(CF_NAME_MAPPINGS), ifIndexesToSnmpIndexes(fcIfIndexes));
        } catch (DataSourceErrorException e) {
            if (dataSource.getConfiguration().isSimulating()) {
                logger.warn("Performance stats table not found: fcIfCfAccountingTable");
                return;
            } else {
                throw e;
            }
        }
        // Rows are handled exactly as in the F-port stage; values written here overwrite any zero
        // values the C3 stage stored for the same port.
        for (SnmpRecord record : table.getTable()) {
            Long ifIndex = Long.valueOf(record.getIndex("ifIndex"));
            CiscoIf fcIf = performanceState.getFcIf(ifIndex);
            if (isNull(fcIf, ifIndex)) {
                // unknown interface, only tolerated in simulation runs
                continue;
            }
            boolean statsFound = savePerformanceStats(getCreateSample(perfSamples, fcIf), record, CF_NAME_MAPPINGS);
            if (statsFound) {
                fcIfIndexes.remove(ifIndex);
            }
        } 
        if (logger.isDebugEnabled()) {
            int collectedPortCount = startingPortCount - fcIfIndexes.size();
            logger.debug("Collected E-port performance stats for " + collectedPortCount + "/" +
                    startingPortCount + " port(s)");
        }
    }

    private void queryVfcPortPerformanceStats(Set<Long> fcIfIndexes,
            RawTimedSampleSet<CiscoRawPortSample> perfSamples,
            SnmpConnection connection) throws DataSourceErrorException
    {
        if (fcIfIndexes.isEmpty()) {
            // nothing left to query
            return;
        }
        int startingPortCount = fcIfIndexes.size();
        // Keys are physical interface indexes, not the VFC indexes in the set; ports that are not
        // VFC, or whose physical interface is shared, are absent.
        Map<Long, CiscoIf> vfcPortMap = getVfcPortMap(fcIfIndexes);
        if (vfcPortMap.isEmpty()) {
            // no usable VFC ports
            return;
        }
        SnmpTable table;
        try {
            // Unicast, multicast and broadcast counters are read separately because the frame
            // counts are built as their sums.
            table = connection.readTableWithIndexes("ifXTable", new String[] {
                    "ifHCInUcastPkts", "ifHCInMulticastPkts", "ifHCInBroadcastPkts",    // rxFrames
                    "ifHCOutUcastPkts", "ifHCOutMulticastPkts", "ifHCOutBroadcastPkts", // txFrames
                    "ifHCInOctets", "ifHCOutOctets" },
                    ifIndexesToSnmpIndexes(vfcPortMap.keySet()));
        } catch (DataSourceErrorException e) {
            if (dataSource.getConfiguration().isSimulating()) {
                logger.warn("Performance stats table not found: ifXTable");
                return;
            } else {
                throw e;
            }
        }
        for (SnmpRecord record : table.getTable()) {
            // rows are indexed by the physical interface the VFC port is bound to
            Long ifIndex = Long.valueOf(record.getIndex("ifIndex"));
            // The row index is a physical index, so the VFC port is found through the map, not the
            // performance state.
            CiscoIf fcIf = vfcPortMap.get(ifIndex);
            if (isNull(fcIf, ifIndex)) {
                continue;
            }
            // Byte counts are taken as-is, while frame counts go through sumBigIntegerValues,
            // which skips missing or negative parts; for example unicast 40, multicast 3 and
            // broadcast missing give 43 frames.
            BigInteger inOctets = SnmpUtils.translateStringToBigInteger(record.getRecord("ifHCInOctets"));
            BigInteger outOctets = SnmpUtils.translateStringToBigInteger(record.getRecord("ifHCOutOctets"));
            BigInteger inPackets = sumBigIntegerValues(record, "ifHCInUcastPkts",
                    "ifHCInMulticastPkts", "ifHCInBroadcastPkts");
            BigInteger outPackets = sumBigIntegerValues(record,"ifHCOutUcastPkts",
                    "ifHCOutMulticastPkts", "ifHCOutBroadcastPkts");

            CiscoRawPortSample rawSample = getCreateSample(perfSamples, fcIf);
            rawSample.setRxBytes(inOctets);
            rawSample.setTxBytes(outOctets);
            rawSample.setRxFrames(inPackets);
            rawSample.setTxFrames(outPackets);
            boolean statsFound = PerformanceUtils.hasAnyPositive(inOctets, outOctets, inPackets, outPackets);
            if (statsFound) {
                // The VFC port's own index from getIndex is removed, since the row index belongs
                // to the physical interface and is not in the set.
                fcIfIndexes.remove(fcIf.getIndex());
            }
        }
        if (logger.isDebugEnabled()) {
            int collectedPortCount = startingPortCount - fcIfIndexes.size();
            logger.debug("Collected VFC port performance stats for " + collectedPortCount + "/" +
                    vfcPortMap.size() + " port(s)");
        }
    }

    private void queryFcErrorStats(Set<Long> fcIfIndexes,
            RawTimedSampleSet<CiscoRawPortSample> perfSamples,
            SampleSet<CiscoRawPortErrorSample> errorRateSampleSet,
            SnmpConnection connection) throws DataSourceErrorException
    {
        if (fcIfIndexes.isEmpty()) {
            // nothing left to query
            return;
        }
        int startingPortCount = fcIfIndexes.size();
        // The columns requested are the mapped error counters plus the counters of the error
        // sample; mergeDistinct throws on any name shared by both lists, which would stop every
        // error query.
        SnmpTable errorTable = SnmpUtils.readTableWithIndexes(connection, "fcIfErrorTable",
                mergeDistinct(extractNames(ERROR_NAME_MAPPINGS), CiscoRawPortErrorSample.getCounterNames()),
                ifIndexesToSnmpIndexes(fcIfIndexes),
                fcIfErrorGroup, fcIfErrorGroupRev2, fcIfErrorGroupRev3);

        for (SnmpRecord record : errorTable.getTable()) {
            Long ifIndex = Long.valueOf(record.getIndex("ifIndex"));
            CiscoIf fcIf = performanceState.getFcIf(ifIndex);
            if (isNull(fcIf, ifIndex)) {
                // unknown interface, only tolerated in simulation runs
                continue;
            }
            // Reuses the sample from the performance pass when one exists, so error counters join
            // the traffic counters of the same port.
            CiscoRawPortSample rawSample = getCreateSample(perfSamples, fcIf);
            boolean statsFound = savePerformanceStats(rawSample, record, ERROR_NAME_MAPPINGS);

            // The whole row goes into a separate error sample, and that sample is added to the
            // caller's set, which queryPerformance's caller sees filled after the call.
            CiscoRawPortErrorSample errorSample = new CiscoRawPortErrorSample(fcIf.getWwn(), record);
            // Adding under the set's own lock serialises this call with any other code that locks
            // the same set.
            synchronized (errorRateSampleSet) {
                errorRateSampleSet.addSample(errorSample);
            }
            // The error sample's sumPositive total becomes the port's other-error count; the port
            // counts as resolved if either a mapped counter or this total is positive.
            BigInteger totalErrors = errorSample.sumPositive();
            rawSample.setOtherErrorCount(totalErrors);
            boolean hasErrors = PerformanceUtils.hasAnyPositive(totalErrors);
            if (statsFound || hasErrors) {
                fcIfIndexes.remove(ifIndex);
            }
        }
        if (logger.isDebugEnabled()) {
            int collectedPortCount = startingPortCount - fcIfIndexes.size();
            logger.debug("Collected FC port error stats for " + collectedPortCount + "/" +
                    startingPortCount + " port(s)");
        }
    }

    private void queryVfcErrorStats(Set<Long> fcIfIndexes,
            RawTimedSampleSet<CiscoRawPortSample> perfSamples,
            SnmpConnection connection) throws DataSourceErrorException
    {
        if (fcIfIndexes.isEmpty()) {
            // nothing left to query
            return;
        }
        int startingPortCount = fcIfIndexes.size();
        // Built from the indexes left by the FC error table, so only VFC ports without FC error
        // data are looked up in the interface table.
        Map<Long, CiscoIf> vfcPortMap = getVfcPortMap(fcIfIndexes);
        if (vfcPortMap.isEmpty()) {
            // no usable VFC ports
            return;
        }
        SnmpTable table;
        try {
            table = connection.readTableWithIndexes("ifTable", new String[] {
                    "ifInErrors", "ifOutErrors", "ifInDiscards", "ifOutDiscards" },
                    ifIndexesToSnmpIndexes(vfcPortMap.keySet()));
        } catch (DataSourceErrorException e) {
            if (dataSource.getConfiguration().isSimulating()) {
                logger.warn("Error stats table not found: ifTable");
                return;
            } else {
                throw e;
            }
        }
        for (SnmpRecord record : table.getTable()) {
            // rows are indexed by the physical interface the VFC port is bound to
            Long ifIndex = Long.valueOf(record.getIndex("ifIndex"));
            CiscoIf fcIf = vfcPortMap.get(ifIndex);
            if (isNull(fcIf, ifIndex)) {
                continue;
            }
            // Errors and discards each sum the in and out columns, skipping missing or negative
            // parts; with in 2, out 5 the port gets 7, and with both missing the sum is null.
            BigInteger totalErrors = sumBigIntegerValues(record, "ifInErrors", "ifOutErrors");
            BigInteger totalDiscards = sumBigIntegerValues(record, "ifInDiscards", "ifOutDiscards");
            CiscoRawPortSample rawSample = getCreateSample(perfSamples, fcIf);
            // These setters overwrite the other-error and discard values for the port's sample.
            rawSample.setOtherErrorCount(totalErrors);
            rawSample.setClass3Discard(totalDiscards);
            boolean statsFound = PerformanceUtils.hasAnyPositive(totalErrors, totalDiscards);
            if (statsFound) {
                fcIfIndexes.remove(fcIf.getIndex());
            }
        }
        if (logger.isDebugEnabled()) {
            int collectedPortCount = startingPortCount - fcIfIndexes.size();
            logger.debug("Collected VFC port error stats for " + collectedPortCount + "/" +
                    vfcPortMap.size() + " port(s)");
        }
    }

    /** @return time in milliseconds (note: devices often report in 1/100th of a second) */
    private long queryTime(SnmpConnection connection) throws DataSourceErrorException
    {
        SnmpRecord chassisUpTime = connection.readRecord(new String[] { "sysUpTime" });
        // sysUpTime is in hundredths of a second per the standard MIB, so multiplying by ten gives
        // milliseconds; an uptime of 12345 yields 123450.
        return Long.parseLong(chassisUpTime.getRecord("sysUpTime")) * 10L;
    }

    /**
     * Keeps the mapping order, so requested column names line up with the order of the mapping
     * array.
     */
    private static String[] extractNames(NameMapping[] nameMappings) {
        int len = nameMappings.length;
        String[] names = new String[len];
        for (int i = 0; i < len; i++) {
            names[i] = nameMappings[i].name;
        }
        return names;
    }

    /**
     * @throws IllegalArgumentException if arrays had some elements in common (which would
     *         be removed by a merge)
     */
    private static String[] mergeDistinct(String[] names1, String[] names2)
    {
        // The expected size counts duplicates; a LinkedHashSet drops them while keeping first-seen
        // order, so a size below the sum means an overlap, for example two lists of 3 and 2 with
        // one shared name leave 4, and the call throws.
        int len = names1.length + names2.length;
        Set<String> mergedNames = new LinkedHashSet<String>(len);
        mergedNames.addAll(Arrays.asList(names1));
        mergedNames.addAll(Arrays.asList(names2));
        if (mergedNames.size() < len) {
            throw new IllegalArgumentException(
                    "Detected common elements in arrays " + Arrays.toString(names1) +
                    " and " + Arrays.toString(names2));
        }
        // Reached only without overlaps, so the set fills the array exactly and names2 follows
        // names1.
        return mergedNames.toArray(new String[len]);
    }

    /**
     * Each index becomes a one-element index tuple in iteration order of the collection; an empty
     * collection gives an empty list.
     */
    private static List<String[]> ifIndexesToSnmpIndexes(Collection<Long> ifIndexes)
    {
        List<String[]> result = new ArrayList<String[]>(ifIndexes.size());
        for (Long ifIndex : ifIndexes) {
            result.add(new String[] { ifIndex.toString() });
        }
        return result;
    }

    /**
     * Returns false for a known interface, true for an unknown one in simulation, and throws
     * UNEXPECTED_DATA_FROM_DEVICE with the index in the message otherwise, so a real device's
     * unknown row aborts the whole query.
     */
    private boolean isNull(CiscoIf fcIf, Long ifIndex) throws DataSourceErrorException
    {
        if (fcIf != null) {
            return false;
        }
        if (dataSource.getConfiguration().isSimulating()) {
            // unknown interfaces are skipped when simulating
            return true;
        }
        String message = "Unexpected FC interface index: " + ifIndex;
        throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message);
    }

    /** @return true if a positive value was found */
    private boolean savePerformanceStats(CiscoRawPortSample rawSample, SnmpRecord record, NameMapping[] nameMappings)
    {
        // Every mapped measurement is written, including zero or missing values, and the result
        // ORs positivity over all of them, so one positive counter out of five is enough for true.
        boolean statsFound = false;
        for (NameMapping mapping : nameMappings) {
            BigInteger value = SnmpUtils.translateStringToBigInteger(record.getRecord(mapping.name));
            rawSample.setValue(mapping.type, value);
            statsFound |= PerformanceUtils.hasAnyPositive(value);
        }
        return statsFound;
    }

    /**
     * @return VFC ports keyed by the physical interface they are bound to; physical interfaces
     *         with more than one bound VFC port are left out
     */
    private Map<Long, CiscoIf> getVfcPortMap(Set<Long> fcIfIndexes) throws DataSourceErrorException
    {
        // Groups VFC ports by the physical interface they are bound to; interfaces that are
        // unknown, not VFC, or without a physical index are left out.
        MapOfLists<Long, CiscoIf> vfcPortsByPhysicalIfIndex = new MapOfLists<Long, CiscoIf>();
        for (Long fcIfIndex : fcIfIndexes) {
            CiscoIf fcIf = performanceState.getFcIf(fcIfIndex);
            if (fcIf != null && fcIf.isVfcIf() && fcIf.getPhysicalIfIndex() != null) {
                Long physicalIfIndex = fcIf.getPhysicalIfIndex();
                vfcPortsByPhysicalIfIndex.add(physicalIfIndex, fcIf);
            }
        }
        Map<Long, CiscoIf> vfcPortMap = new HashMap<Long, CiscoIf>(vfcPortsByPhysicalIfIndex.size());
        for (Map.Entry<Long, List<CiscoIf>> entry : vfcPortsByPhysicalIfIndex.entrySet()) {
            Long physicalIfIndex = entry.getKey();
            List<CiscoIf> boundVfcPorts = entry.getValue();
            // For example VFC ports 101 and 102 bound to physical 5 and VFC port 103 bound to
            // physical 7 give the map {7: 103}; 101 and 102 are skipped because a row for 5 could
            // not be assigned to one of them.
            if (boundVfcPorts.size() == 1) {
                vfcPortMap.put(physicalIfIndex, boundVfcPorts.iterator().next());
            } else {
                // A TreeSet sorts and deduplicates the descriptions so the warning lists them in a
                // stable order.
                Set<String> ignoredVfcPortDescriptions = new TreeSet<String>();
                for (CiscoIf vfcPort : boundVfcPorts) {
                    ignoredVfcPortDescriptions.add(vfcPort.getDescription());
                }
                logger.warn("Ignoring VFC ports bound to the same physical interface " + physicalIfIndex +
                        ": " + StringUtils.join(ignoredVfcPortDescriptions, ", "));
            }
        }
        return vfcPortMap;
    }

    private static BigInteger sumBigIntegerValues(SnmpRecord record, String... columnNames)
    {
        // Starts as null so the result stays null when no column has a usable value, rather than
        // reporting zero.
        BigInteger result = null;
        for (String columnName : columnNames) {
            BigInteger value = SnmpUtils.translateStringToBigInteger(record.getRecord(columnName));
            // A value of zero counts as usable and still turns a null result into zero.
            if (value != null && value.signum() >= 0) {
                // missing and negative values are ignored
                if (result != null) {
                    result = result.add(value);
                } else {
                    result = value;
                }
            }
        }
        return result;
    }

    /**
     * Removes the samples that have no positive value in any of their BigInteger measurements.
     */
    public <S extends Sample> void removeEmptySamples(SampleSet<S> sampleSet)
    {
        // Iterates with an explicit iterator so samples can be removed from the set while walking
        // it.
        for (Iterator<S> i = sampleSet.getSamples().iterator(); i.hasNext();) {
            S sample = i.next();
            boolean hasNonZeroValue = false;
            // Only BigInteger measurements are checked; the first positive one ends the scan, and
            // a sample with none, including one whose values are all zero or null, is removed.
            for (MeasurementType type : sample.getTypes()) {
                if (type instanceof BigIntegerMeasurement) {
                    BigInteger value = sample.getValue((BigIntegerMeasurement) type);
                    if (PerformanceUtils.hasAnyPositive(value)) {
                        hasNonZeroValue = true;
                        break;
                    }
                }
            }
            if (!hasNonZeroValue)
            {
                i.remove();
                if (logger.isDebugEnabled()) {
                    logger.debug("Removed empty " + sampleSet.getSampleMetadata().getElementName() +
                            " sample " +  sample.getKey());
                }
            }
        }
    }

    /**
     * Adjust the performance logger level to the level as configured by dataSource.isPerformanceDebugEnabled()
     */
    private void setPerformanceLoggerLevel() {
        if (dataSource.isPerformanceDebugEnabled()) {
            logger.setLevel(Level.DEBUG);
        } else {
            // Turning debugging off copies the root logger's level instead of clearing this
            // logger's level.
            logger.setLevel(Logger.getRootLogger().getLevel());
        }
    }

    private CiscoRawPortSample getCreateSample(RawTimedSampleSet<CiscoRawPortSample> perfSamples, CiscoIf fcIf)
    {
        // The port WWN is the key, so every stage that finds the same port updates one sample
        // instead of adding duplicates.
        String key = fcIf.getWwn();
        CiscoRawPortSample sample = perfSamples.getSample(key);
        if (sample == null) {
            // New samples carry the port's data rate from the interface.
            sample = new CiscoRawPortSample(key, fcIf.getDataRateMibPs());
            perfSamples.addSample(sample);
        }
        return sample;
    }

    /**
     * Pairs a MIB column name with the measurement its value is stored under; the name also serves
     * as the column requested from the table.
     */
    private static class NameMapping {
        public final String name;
        public final BigIntegerMeasurement type;

        public NameMapping(String name, BigIntegerMeasurement type) {
            this.name = name;
            this.type = type;
        }
    }

}
