package com.seldania.sanscreen.acquisition.datasource.brocade_snmp;

import com.seldania.sanscreen.acquisition.datasource.brocade_snmp.config.BrocadePerformanceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.performance.datasource.RawPortSample;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.RawTimedSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.performance.samples.type.BigIntegerMeasurement;
import com.seldania.sanscreen.acquisition.schema.odata2.Port;
import com.seldania.sanscreen.acquisition.schema.odata2.SwitchPort;
import com.seldania.sanscreen.acquisition.snmp.SnmpConnection;
import com.seldania.sanscreen.acquisition.snmp.SnmpConnectionFactory;
import com.seldania.sanscreen.acquisition.snmp.SnmpRecord;
import com.seldania.sanscreen.acquisition.snmp.SnmpTable;
import com.seldania.sanscreen.acquisition.snmp.SnmpUtils;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfigHelper;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * The BrocadePerformanceBuilder generates the RawTimedSampleSet for any given switch .
 */
public class BrocadePerformanceBuilder
{
    /** The logger. */
    private static final Logger logger = Logger.getLogger(BrocadePerformanceBuilder.class);

    /** The Constant BROCADE_RAW_PORT_SAMPLES_METADATA. */
    private static final SampleMetadata<BrocadeRawPortSample> BROCADE_RAW_PORT_SAMPLES_METADATA = new SampleMetadata<BrocadeRawPortSample>(
            ElementType.PORT, BrocadeRawPortSample.class);


    // Brocade SNMP Table and Cell Id definitions

    /** The Constant PortStatTable. */
    private static final String CONN_UNIT_PORT_STAT_TABLE = "connUnitPortStatTable";

    /** The connUnitPortStatIndex cell identifier. */
    private static final String PORT_STAT_INDEX_FIELD = "connUnitPortStatIndex";

    /** The connUnitPortStatCountBBCreditZero cell identifier. */
    private static final String BB_CREDIT_ZERO_FIELD = "connUnitPortStatCountBBCreditZero";

    /** The connUnitPortStatCountTxLinkResets cell identifier. */
    private static final String NUM_LINK_RESETS_FIELD_TX = "connUnitPortStatCountTxLinkResets";

    /** The connUnitPortStatCountRxLinkResets cell identifier. */
    private static final String NUM_LINK_RESETS_FIELD_RX = "connUnitPortStatCountRxLinkResets";

    /** The connUnitPortStatCountInputBuffersFull cell identifier. */
    private static final String INPUT_BUFFERS_FULL_FIELD = "connUnitPortStatCountInputBuffersFull";

    /** The connUnitPortStatCountLinkFailures cell identifier. */
    private static final String LINK_FAILURES_COUNT_FIELD = "connUnitPortStatCountLinkFailures";

    /** The connUnitPortStatCountLossofSignal cell identifier. */
    private static final String PORT_LOSS_OF_SIG_FIELD = "connUnitPortStatCountLossofSignal";

    /** The connUnitPortStatCountLossofSynchronization cell identifier. */
    private static final String PORT_LOSS_OF_SYN_FIELD = "connUnitPortStatCountLossofSynchronization";

    /** The connUnitPortStatCountInvalidCRC cell identifier. */
    private static final String PORT_COUNT_INVALID_CRC_FIELD = "connUnitPortStatCountInvalidCRC";

    /** The connUnitPortStatCountFramesTooLong cell identifier. */
    private static final String PORT_FRAMES_TOO_LONG_COUNT_FIELD = "connUnitPortStatCountFramesTooLong";

    /** The connUnitPortStatCountFramesTruncated cell identifier. */
    private static final String PORT_FRAMES_TRUNC_COUNT_FIELD = "connUnitPortStatCountFramesTruncated";

    /** The connUnitPortStatCountTxElements cell identifier. */
    private static final String PORT_TX_ELT_COUNT_FIELD = "connUnitPortStatCountTxElements";

    /** The connUnitPortStatCountRxElements cell identifier. */
    private static final String PORT_RX_ELT_COUNT_FIELD = "connUnitPortStatCountRxElements";

    /** The connUnitPortStatCountTxObjects cell identifier. */
    private static final String PORT_TX_OBJ_COUNT_FIELD = "connUnitPortStatCountTxObjects";

    /** The connUnitPortStatCountRxObjects cell identifier. */
    private static final String PORT_RX_OBJ_COUNT_FIELD = "connUnitPortStatCountRxObjects";

    /** The connUnitPortStatCountClass3Discards cell identifier. */
    private static final String PORT_CLASS3_DISCARDS_FIELD = "connUnitPortStatCountClass3Discards";

    /** The Constant INVALID_COUNT_VALUE. */
    private static final BigInteger INVALID_COUNT_VALUE = BigInteger.ONE.shiftLeft(63);

    /**
     * The list of all port fields that needs to read from Brocade switch and
     * which contains the sum as counts of error.
     */
    private static final String[] ERROR_SNMP_TABLE_FIELDS = new String[] { "connUnitPortStatCountInputBuffersFull",
            "connUnitPortStatCountFBSYFrames", "connUnitPortStatCountPBSYFrames", "connUnitPortStatCountFRJTFrames",
            "connUnitPortStatCountPRJTFrames", "connUnitPortStatCountRxOfflineSequences",
            "connUnitPortStatCountTxOfflineSequences", "connUnitPortStatCountInvalidTxWords",
            "connUnitPortStatCountPrimitiveSequenceProtocolErrors", "connUnitPortStatCountInvalidOrderedSets",
            "connUnitPortStatCountAddressErrors", "connUnitPortStatCountDelimiterErrors",
            "connUnitPortStatCountEncodingDisparityErrors" };

    /** The fields needed for PortStatTable position 1 reading. */
    private static final String[] PORT_STAT_FIELDS = { PORT_STAT_INDEX_FIELD, PORT_TX_ELT_COUNT_FIELD,
            PORT_RX_ELT_COUNT_FIELD, PORT_LOSS_OF_SIG_FIELD, PORT_LOSS_OF_SYN_FIELD, PORT_COUNT_INVALID_CRC_FIELD,
            PORT_RX_OBJ_COUNT_FIELD, PORT_TX_OBJ_COUNT_FIELD, PORT_CLASS3_DISCARDS_FIELD,
            PORT_COUNT_INVALID_CRC_FIELD, PORT_FRAMES_TOO_LONG_COUNT_FIELD, PORT_FRAMES_TRUNC_COUNT_FIELD,
            LINK_FAILURES_COUNT_FIELD };

    /** The fields needed for PortStatTable position 2 reading. */
    private static final String[] CONSOLIDATED_FIELDS;

    /** The map of the Brocade port stats to their associated SNMP names. */
    private static final Map<BigIntegerMeasurement, String> PORT_STAT_TYPE_MAP;
    /**
     * Requests the union of every column read from connUnitPortStatTable in one pass, because the
     * same record feeds both the measurement map and the error details. Any column added to either
     * must also reach this set.
     */
    static
    {

        // A set is used because the source lists overlap: the invalid-CRC column appears twice in
        // PORT_STAT_FIELDS, and input-buffers-full is in ERROR_SNMP_TABLE_FIELDS and is also added
        // below. Each column is therefore requested once, in hash order rather than declaration
        // order.
        HashSet<String> hSet = new HashSet<String>();
        hSet.addAll(Arrays.asList(ERROR_SNMP_TABLE_FIELDS));
        hSet.addAll(Arrays.asList(PORT_STAT_FIELDS));
        hSet.add(BB_CREDIT_ZERO_FIELD);
        hSet.add(NUM_LINK_RESETS_FIELD_TX);
        hSet.add(NUM_LINK_RESETS_FIELD_RX);
        hSet.add(INPUT_BUFFERS_FULL_FIELD);
        CONSOLIDATED_FIELDS = hSet.toArray(new String[hSet.size()]);

        PORT_STAT_TYPE_MAP = new HashMap<BigIntegerMeasurement, String>();
        // Two measurements read the same BB-credit-zero column, so both always receive the same
        // raw value.
        PORT_STAT_TYPE_MAP.put(RawPortSample.TX_ZERO_BB_CREDIT, BB_CREDIT_ZERO_FIELD);
        // Input-buffers-full is also summed into the other-error count, so it contributes to both
        // figures.
        PORT_STAT_TYPE_MAP.put(RawPortSample.RX_ZERO_BB_CREDIT, INPUT_BUFFERS_FULL_FIELD);
        PORT_STAT_TYPE_MAP.put(BrocadeRawPortSample.TX_ZERO_BB_CREDIT_2_5_MICROS, BB_CREDIT_ZERO_FIELD);
        PORT_STAT_TYPE_MAP.put(RawPortSample.TX_LINK_RESET_COUNT, NUM_LINK_RESETS_FIELD_TX);
        PORT_STAT_TYPE_MAP.put(RawPortSample.RX_LINK_RESET_COUNT, NUM_LINK_RESETS_FIELD_RX);
        PORT_STAT_TYPE_MAP.put(RawPortSample.LINK_FAILURE_COUNT, LINK_FAILURES_COUNT_FIELD);
        PORT_STAT_TYPE_MAP.put(RawPortSample.TX_BYTES, PORT_TX_ELT_COUNT_FIELD);
        PORT_STAT_TYPE_MAP.put(RawPortSample.RX_BYTES, PORT_RX_ELT_COUNT_FIELD);
        PORT_STAT_TYPE_MAP.put(RawPortSample.RX_FRAMES, PORT_RX_OBJ_COUNT_FIELD);
        PORT_STAT_TYPE_MAP.put(RawPortSample.TX_FRAMES, PORT_TX_OBJ_COUNT_FIELD);
        PORT_STAT_TYPE_MAP.put(RawPortSample.SIGNAL_LOSS_COUNT, PORT_LOSS_OF_SIG_FIELD);
        PORT_STAT_TYPE_MAP.put(RawPortSample.SYNC_LOSS_COUNT, PORT_LOSS_OF_SYN_FIELD);
        PORT_STAT_TYPE_MAP.put(RawPortSample.CRC_ERROR_COUNT, PORT_COUNT_INVALID_CRC_FIELD);
        PORT_STAT_TYPE_MAP.put(RawPortSample.CLASS3_DISCARD_COUNT, PORT_CLASS3_DISCARDS_FIELD);
        PORT_STAT_TYPE_MAP.put(RawPortSample.FRAME_TOO_LONG_COUNT, PORT_FRAMES_TOO_LONG_COUNT_FIELD);
        PORT_STAT_TYPE_MAP.put(RawPortSample.FRAME_TOO_SHORT_COUNT, PORT_FRAMES_TRUNC_COUNT_FIELD);
    }

    /** The Constant SwConnUnitPortStatExtentionTable. */
    private static final String SW_CONN_UNIT_PORT_STAT_EXTENTION_TABLE = "swConnUnitPortStatExtentionTable";

    /** The swConnUnitC3DiscardDueToTXTimeout cell identifier. */
    private static final String CLASS_3_DISCARD_TX_TIMEOUT_FIELD = "swConnUnitC3DiscardDueToTXTimeout";

    /** The swConnUnitCRCWithBadEOF cell identifier. */
    public static final String SW_CONN_UNIT_CRC_WITH_BAD_EOF = "swConnUnitCRCWithBadEOF";

    /** The fields needed for PortStatExtention table reading. */
    private static final String[] PORT_STAT_EXTENSION_FIELDS = new String[] { CLASS_3_DISCARD_TX_TIMEOUT_FIELD,
            SW_CONN_UNIT_CRC_WITH_BAD_EOF };

    /** The map of the Brocade port extension stats to their associated SNMP names. */
    private static final Map<BigIntegerMeasurement, String> PORT_STAT_EXTENSION_TYPE_MAP;
    /**
     * Records of the extension table are looked up with connUnitPortStatIndex as their index name
     * (see queryPortPerformanceInformation).
     */
    static
    {
        PORT_STAT_EXTENSION_TYPE_MAP = new HashMap<BigIntegerMeasurement, String>();
        PORT_STAT_EXTENSION_TYPE_MAP.put(RawPortSample.TX_TIMEOUT_DISCARDS, CLASS_3_DISCARD_TX_TIMEOUT_FIELD);
        PORT_STAT_EXTENSION_TYPE_MAP.put(BrocadeRawPortSample.CRC_WITH_BAD_EOF, SW_CONN_UNIT_CRC_WITH_BAD_EOF);
    }

    /** The Constant SWITCH_FC_PORT_TABLE. */
    private static final String SWITCH_FC_PORT_TABLE = "swFCPortTable";

    /** The swFCPortIndex cell identifier. */
    private static final String SWITCH_FC_PORT_INDEX = "swFCPortIndex";

    /** The swFCPortRxEncInFrs and swFCPortRxEncOutFrs cell identifiers. */
    public static final String ENC_IN_ERROR_FIELD = "swFCPortRxEncInFrs";
    public static final String ENC_OUT_ERROR_FIELD = "swFCPortRxEncOutFrs";

    /** The fields needed for swFCPortTable reading. */
    private static final String[] SWITCH_FC_PORT_STAT_FIELDS = new String[] { ENC_IN_ERROR_FIELD,
            ENC_OUT_ERROR_FIELD };

    /** The map of the Brocade FC port stats to their associated SNMP names. */
    private static final Map<BigIntegerMeasurement, String> SWITCH_FC_PORT_STAT_TYPE_MAP;
    /**
     * This table is indexed by swFCPortIndex, and its values are looked up directly in the
     * connUnitPortIndex map, so ports match only where the two numberings agree.
     */
    static
    {
        SWITCH_FC_PORT_STAT_TYPE_MAP = new HashMap<BigIntegerMeasurement, String>();
        SWITCH_FC_PORT_STAT_TYPE_MAP.put(BrocadeRawPortSample.ENC_IN_ERROR, ENC_IN_ERROR_FIELD);
        SWITCH_FC_PORT_STAT_TYPE_MAP.put(BrocadeRawPortSample.ENC_OUT_ERROR, ENC_OUT_ERROR_FIELD);
    }

    /** The state. */
    private final BrocadePerformanceState state;

    /** The config. */
    private final SnmpConfig config;

    /**
     * Instantiates a new builder for a specific BrocadeFabricPerformancePackage
     * PerformanceState.
     * 
     * @param state
     *            the Brocade Performance state
     */
    BrocadePerformanceBuilder(BrocadePerformanceState state)
    {
        this.state = state;
        BrocadePerformanceConfiguration configuration = state.getPerformancePackage()
                .getConfiguration();
        // The per-switch IP and VSAN context apply only to this builder's config; the package
        // configuration itself is not modified by the set below.
        this.config = SnmpConfigHelper.cloneWithDifferentIP(configuration.getSnmpConfig(), state.getIp());
        config.setContextName(state.getVsan());
    }

    /**
     * Checks if this port is a performance conduit.
     * 
     * Note: disabled and generated ports are *not* a performance conduit.
     * 
     * @param switchPort
     *            the switch port
     * @return true, if the given port can have the performance data.
     */
    public static boolean hasPerformanceData(SwitchPort switchPort)
    {
        // A disabled or generated port never yields samples, whatever the switch reports for it.
        if (switchPort.getPortStatus() == Port.Status.DISABLED)
        {
            return false;
        }
        if (switchPort.isGenerated())
        {
            return false;
        }
        return true;

    }

    /**
     * Connect.
     * 
     * @return the snmp connection
     * @throws DataSourceErrorException
     *             the data source error exception
     */
    private SnmpConnection connect() throws DataSourceErrorException
    {
        SnmpConnection connection = SnmpConnectionFactory.createRecordingConnection(state.getPerformancePackage(),
                config);
        connection.connect();

        return connection;
    }

    /**
     * Query performance for the this BrocadePerformanceBuilder brocade switch.
     * 
     * @param portsByWwn
     *            the ports for this switch by WWN
     * @param errorDetailsByWwn
     *            the collection in which error details will be placed. The key
     *            is the port WWN.
     * @return a RawTimedSampleSet for the given Switch.
     * @throws DataSourceErrorException
     *             the data source error exception
     */
    public RawTimedSampleSet<BrocadeRawPortSample> queryPerformance(Map<String, SwitchPort> portsByWwn,
            Map<String, ErrorDetails> errorDetailsByWwn) throws DataSourceErrorException
    {
        SnmpConnection connection = null;
        try
        {
            // If connect throws, the connection stays null and the finally block skips the
            // disconnect.
            connection = connect();
            Map<Integer, SwitchPort> portsByIndex = loadPortsByIndex(connection, portsByWwn);

            return queryPortPerformanceInformation(connection, portsByIndex, errorDetailsByWwn);
        }
        finally
        {
            if (connection != null)
            {
                // The connection is released on every path, including when a table read throws.
                connection.disconnect();
            }
        }
    }

    /**
     * Load the ports based on their index value.
     * 
     * @param connection
     *            the connection
     * @param portsByWwn
     *            the ports by wwn
     * @return the ports by index
     * @throws DataSourceErrorException
     *             the data source error exception
     */
    private Map<Integer, SwitchPort> loadPortsByIndex(SnmpConnection connection, Map<String, SwitchPort> portsByWwn)
            throws DataSourceErrorException
    {
        Map<Integer, SwitchPort> portsByIndex = new HashMap<Integer, SwitchPort>(portsByWwn.size());
        SnmpTable portTable = connection.readTable("connUnitPortTable",
                new String[] { "connUnitPortWwn" });
        for (SnmpRecord record : portTable.getTable())
        {
            // A non-numeric index throws NumberFormatException, which is not caught here.
            int portIndex = Integer.parseInt(record.getIndices().get("connUnitPortIndex"));

            // The WWN is held in the first 8 bytes of the record value.
            String portWwn = SnmpUtils.translateBytesToWWN(StringUtils.substring(
                    record.getRecord("connUnitPortWwn"), 0, 8));
            // Ports on the switch that are not in portsByWwn are not added here, so every later
            // table skips them as unknown.
            SwitchPort port = portsByWwn.get(portWwn);
            if (port != null)
            {
                portsByIndex.put(portIndex, port);
            }
        }

        return portsByIndex;
    }

    /**
     * Query port performance information.
     * 
     * @param connection
     *            the connection
     * @param portsByIndex
     *            the ports that are associated with this switch by index value.
     * @param errorDetailsByWwn
     *            the collection in which error details will be placed. The key
     *            is the port WWN.
     * @return a RawTimedSampleSet for the given switch and ports.
     * @throws DataSourceErrorException
     *             the data source error exception
     */
    private RawTimedSampleSet<BrocadeRawPortSample> queryPortPerformanceInformation(SnmpConnection connection,
            Map<Integer, SwitchPort> portsByIndex, Map<String, ErrorDetails> errorDetailsByWwn)
            throws DataSourceErrorException
    {
        // Read the recorded timestamp (if we are simulating).
        String timstampPropertyName = "timestamp-" + state.getWwn();
        // The property name includes the switch WWN, so several switches in one recording or
        // simulation sample keep separate timestamps.
        long sampleTimeMillis = getSampleTimestamp(timstampPropertyName);

        RawTimedSampleSet<BrocadeRawPortSample> rawPortSampleSet = new RawTimedSampleSet<BrocadeRawPortSample>(
                state.getWwn(), BROCADE_RAW_PORT_SAMPLES_METADATA, sampleTimeMillis);

        BrocadeFabricPerformancePackage performancePackage = state.getPerformancePackage();
        // Storing the timestamp while recording lets a later simulation run replay the same sample
        // time through getSampleTimestamp.
        if (performancePackage.isRecording())
        {
            performancePackage.getRecordingSession().getCurrentSample().getDescription()
                    .setProperty(timstampPropertyName, Long.toString(sampleTimeMillis));
        }

        // Only TX and RX byte columns decide whether a port is kept. Other invalid columns still
        // produce a sample, with null for that measurement.
        SnmpTable portStatTableData = connection.readTable(CONN_UNIT_PORT_STAT_TABLE, CONSOLIDATED_FIELDS);

        processPortStatTable(performancePackage, rawPortSampleSet, CONN_UNIT_PORT_STAT_TABLE, portStatTableData,
                PORT_STAT_INDEX_FIELD, PORT_STAT_TYPE_MAP, portsByIndex, errorDetailsByWwn, PORT_TX_ELT_COUNT_FIELD,
                PORT_RX_ELT_COUNT_FIELD);

        SnmpTable portStatExtentionTableData = connection.readTable(SW_CONN_UNIT_PORT_STAT_EXTENTION_TABLE,
                PORT_STAT_EXTENSION_FIELDS);
        // The extension table is processed after the stat table, so it adds values to the samples
        // created there. A port whose stat row was skipped can still get a sample from this pass.
        processPortStatTable(performancePackage, rawPortSampleSet, SW_CONN_UNIT_PORT_STAT_EXTENTION_TABLE,
                portStatExtentionTableData, PORT_STAT_INDEX_FIELD, PORT_STAT_EXTENSION_TYPE_MAP, portsByIndex,
                errorDetailsByWwn, CLASS_3_DISCARD_TX_TIMEOUT_FIELD);

        // Only readTable can raise DataSourceErrorException in this block; processPortStatTable
        // declares none.
        try
        {
            SnmpTable portStatSwFCTableData = connection.readTable(SWITCH_FC_PORT_TABLE, SWITCH_FC_PORT_STAT_FIELDS);
            processPortStatTable(performancePackage, rawPortSampleSet, SWITCH_FC_PORT_TABLE, portStatSwFCTableData,
                    SWITCH_FC_PORT_INDEX, SWITCH_FC_PORT_STAT_TYPE_MAP, portsByIndex, errorDetailsByWwn,
                    ENC_IN_ERROR_FIELD, ENC_OUT_ERROR_FIELD);
        }
        catch (DataSourceErrorException ex)
        {
            // When simulating, the table may be missing from the simulation
            // file; only that case is tolerated.
            if (!state.getPerformancePackage().isSimulating())
            {
                // Outside simulation, any failure to read swFCPortTable fails the whole query.
                throw ex;
            }
            // The tolerated case is recognised only by this exact log message text. Any other
            // simulation error is rethrown.
            if (!ex.getLogMessage().contains("Failed to read table from simulation file"))
            {
                throw ex;
            }
        }

        return rawPortSampleSet;
    }

    /**
     * Process port stat table.
     * <p/>
     * This method process the information from a given table record entry. It
     * validates the data elements and that this is a performance conduit. If
     * the port, or its data are invalid, it is not included in the sample set.
     *
     * @param performancePackage
     *            the performance package
     * @param rawPortSampleSet
     *            the raw port sample set
     * @param statTableName
     *            the stat table name
     * @param portStatTable
     *            the port stat table
     * @param portStatIndexField
     *            the port stat index field
     * @param tableTypeMap
     *            the table type map
     * @param portsByIndex
     *            the ports by index
     * @param errorDetailsByWwn
     *            the error details by wwn
     * @param validateColumns
     *            the validate columns
     */
    private void processPortStatTable(BrocadeFabricPerformancePackage performancePackage,
            RawTimedSampleSet<BrocadeRawPortSample> rawPortSampleSet, String statTableName, SnmpTable portStatTable,
            String portStatIndexField, Map<BigIntegerMeasurement, String> tableTypeMap,
            Map<Integer, SwitchPort> portsByIndex, Map<String, ErrorDetails> errorDetailsByWwn, String... validateColumns)
    {
        for (SnmpRecord record : portStatTable.getTable())
        {
            // The index name differs per table, so the caller passes the one matching the table
            // being read.
            int portIndex = Integer.parseInt(record.getIndices().get(portStatIndexField));
            SwitchPort switchPort = portsByIndex.get(portIndex);

            if (switchPort == null)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug(performancePackage.getLogPrefix()
                            + " - Could not find foundation information related to portStat entry: " + portIndex);
                }
                continue;
            }

            // Disabled and generated ports are not processed.
            if (!hasPerformanceData(switchPort))
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug(performancePackage.getLogPrefix() + " - Skipping port without performance data: "
                            + switchPort.getName());
                }
                continue;
            }

            // Note: if the port has invalid data, then we skip this port
            // rather than reporting 0.
            boolean foundInvalid = false;
            // Checks run in order and stop at the first invalid column. The whole record for this
            // table is then skipped rather than reported as zero.
            for (String validateColumn : validateColumns)
            {
                BigInteger value = SnmpUtils.translateOctetStringToBigInteger(record.getRecord(validateColumn));
                // A value is invalid only when it equals INVALID_COUNT_VALUE, 2^63 =
                // 9223372036854775808, an 8-byte value with only the top bit set.
                value = validate(value);
                if (value == null)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug(performancePackage.getLogPrefix() + " - Skipping port with invalid data: "
                                + switchPort.getName() + ", (" + statTableName + "." + validateColumn + ")");
                    }
                    foundInvalid = true;
                    break;
                }
            }

            if (!foundInvalid)
            {
                String key = switchPort.getWWN();
                // All three tables share one sample per port WWN. The first table to reach a port
                // creates it with the port speed, and later tables add to it.
                BrocadeRawPortSample rawSample = getCreateSample(rawPortSampleSet, key,
                        switchPort.getPortSpeedNetThroughputMiB());

                // Extract the error details.
                // Only the stat table pass sets the other-error count and the port's
                // errorDetailsByWwn entry, since only that table carries the error columns.
                if (CONN_UNIT_PORT_STAT_TABLE.equals(statTableName))
                {
                    ErrorDetails errorDetails = extractErrorDetails(key, record);
                    BigInteger errorCount = errorDetails.countTotalError();
                    rawSample.setOtherErrorCount(errorCount);

                    errorDetailsByWwn.put(errorDetails.getPortWwn(), errorDetails);
                }

                // Collect all the sample type data.
                for (Map.Entry<BigIntegerMeasurement, String> typeEntry : tableTypeMap.entrySet())
                {
                    BigInteger value = SnmpUtils.translateOctetStringToBigInteger(record.getRecord(typeEntry.getValue()));
                    // Invalid values are stored as null rather than dropped, so a measurement can
                    // be present but empty.
                    rawSample.setValue(typeEntry.getKey(), validate(value));
                }
            }
        }
    }

    /**
     * Gets the create sample.
     * 
     * @param rawPortSampleSet
     *            the raw port sample set
     * @param key
     *            the key
     * @param portSpeedMB
     *            the MB/s of the port speed.
     * @return the create sample
     */
    private BrocadeRawPortSample getCreateSample(RawTimedSampleSet<BrocadeRawPortSample> rawPortSampleSet, String key,
            Double portSpeedMB)
    {
        BrocadeRawPortSample sample = rawPortSampleSet.getSample(key);
        // Create the sample only on first sight of the key, so later tables never replace values
        // already set.
        if (sample == null)
        {
            sample = new BrocadeRawPortSample(key, portSpeedMB);
            rawPortSampleSet.addSample(sample);
        }
        return sample;
    }

    /**
     * Gets the sample timestamp.
     * 
     * When simulating, the timestamp stored in the current simulation sample
     * is used if present; otherwise the current time is used.
     * 
     * @param timstampPropertyName
     *            the timestamp property name
     * @return the timestamp of the current sample
     */
    private long getSampleTimestamp(String timstampPropertyName)
    {
        long sampleTimeMillis;
        BrocadeFabricPerformancePackage performancePackage = state.getPerformancePackage();
        if (performancePackage.isSimulating())
        {
            BrocadePerformanceConfiguration configuration = performancePackage
                    .getConfiguration();
            String timestamp = configuration.getCurrentSimulationSample().getDescription()
                    .getProperty(timstampPropertyName);
            // A missing or empty property falls back to the current time. A non-numeric value
            // throws NumberFormatException.
            if (StringUtils.isNotEmpty(timestamp))
            {
                sampleTimeMillis = Long.parseLong(timestamp);
            }
            else
            {
                sampleTimeMillis = System.currentTimeMillis();
            }
        }
        else
        {
            sampleTimeMillis = System.currentTimeMillis();
        }
        return sampleTimeMillis;
    }

    /**
     * Validate.
     * 
     * @param value
     *            the value
     * @return null if the value is invalid
     */
    static BigInteger validate(BigInteger value)
    {
        // In the case of invalid values, we are reading them as null.
        return INVALID_COUNT_VALUE.equals(value) ? null : value;
    }

    /**
     * Extract the error details from the given SNMP record.
     * 
     * @param portWWN
     *            the port wwn
     * @param portRecord
     *            the port record
     * @return the error details instance
     */
    private ErrorDetails extractErrorDetails(String portWWN, SnmpRecord portRecord)
    {
        // Counters keep the order of ERROR_SNMP_TABLE_FIELDS, one per column.
        ErrorDetails.Counter[] counters = new ErrorDetails.Counter[ERROR_SNMP_TABLE_FIELDS.length];

        for (int i = 0; i < ERROR_SNMP_TABLE_FIELDS.length; i++)
        {

            String errorFieldName = ERROR_SNMP_TABLE_FIELDS[i];

            BigInteger error = SnmpUtils.translateOctetStringToBigInteger(portRecord.getRecord(errorFieldName));
            error = validate(error);
            if (error == null)
            {
                // An invalid counter counts as zero, so the 2^63 sentinel never enters the error
                // total.
                error = BigInteger.ZERO;
            }

            counters[i] = new ErrorDetails.Counter(errorFieldName, error);
        }

        return new ErrorDetails(portWWN, counters);
    }

}
