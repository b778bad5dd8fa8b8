/*
 * Turns semicolon-separated performance text into raw counter samples for one storage array, its
 * volumes, disks and front-end nodes, plus averaged rate values per array and per node. The
 * constructor maps selected column names to positions and registers one sub-parser per
 * statistics-type key. parseStatistics reads the text line by line, builds a StatisticsID from the
 * text before the first semicolon, requires every line to carry the same storage ID, and hands the
 * line to the sub-parser registered for its type. Once every line has been read, the rate
 * sub-parsers flush their buffered values into the averaged maps, which callers then read through
 * the getters.
 */
package com.seldania.sanscreen.acquisition.storageperformance.emc.smis.parsers;

import com.soltevo.oci.platform.common.interfaces.data.performance.RawSample;
import com.seldania.commons.util.MapOfMaps;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.Utils;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.EmcStoragePerformanceSMISPackage;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.blockserverperformance.StatisticsDefinition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;

/**
 * Instances keep state across parseStatistics calls: samples pile up until reset, and storageID is
 * fixed by the first non-blank line ever parsed.
 */
public class StatisticsParser {
    
    /**
     * These keys are compared with the statistics-type token of each line ID to pick the
     * sub-parser; a type with no key here is skipped.
     */
    public static final String ARRAY = "Array";
    public static final String ARRAY_RATE = "ArrayRate";
    public static final String VOLUME = "Volume";
    public static final String DISK = "Disk";
    public static final String NODE = "FEAdapt";
    public static final String FEDirectorRate = "FEDirectorRate";
    /**
     * Used to fill counter slots that the array and node parsers do not read from the line.
     */
    public static final BigInteger BI_NEG_ONE = new BigInteger("-1");
    
    /**
     * Rate column names, located through the field order of the rate StatisticsDefinition rather
     * than through selectedNames.
     */
    public static final String EMC_RESPONSE_TIME_READ_RATE = "EMCResponseTimeReadRate";
    public static final String EMC_RESPONSE_TIME_WRITE_RATE = "EMCResponseTimeWriteRate";
    public static final String TOTAL_IOS_RATE = "TotalIOsRate";
    public static final String READ_IOS_RATE = "ReadIOsRate";
    public static final String WRITE_IOS_RATE = "WriteIOsRate";

    /**
     * Holds one sample only; every array line that is parsed replaces the previous one.
     */
    private RawSample<EmcStorageSmisArrayPerfCounters> arrayStats = null;
    private final List<RawSample<EmcStorageSmisVolumePerfCounters>> volumeStats = new ArrayList<RawSample<EmcStorageSmisVolumePerfCounters>>();
    private final List<RawSample<EmcStorageSmisDiskPerfCounters>> diskStats = new ArrayList<RawSample<EmcStorageSmisDiskPerfCounters>>();
    private final List<RawSample<EmcStorageSmisNodePerfCounters>> nodeStats = new ArrayList<RawSample<EmcStorageSmisNodePerfCounters>>();
    /**
     * Outer key is the upper-cased node element ID and inner key is the rate name; the value is
     * the average of that node's buffered values.
     */
    private final MapOfMaps<String, String, Double> nodeRatedStats = new MapOfMaps<String, String, Double>();
    /**
     * Outer key is the storage ID taken from the ArrayRate lines; inner keys are the five rate
     * names.
     */
    private final MapOfMaps<String, String, Double> arrayRatedStats = new MapOfMaps<String, String, Double>();
    /**
     * Set by the first non-blank line and left unchanged by reset, so a later batch for another
     * array fails the ID check.
     */
    String storageID = null;
    private final Map<String, BaseStatisticsParser> parsers = new HashMap<String, BaseStatisticsParser>();
    /**
     * Column name to index within the whole tokenized line, ID field included, because
     * parseAndHandleStatistics tokenizes the full line.
     */
    private final Map<String, Integer> selectedNamesRankMap = new HashMap<String, Integer>();

    public StatisticsParser(String selectedNames, Date acquireDateTime, Map<String, StatisticsDefinition> statisticsDefinitionMap)
            throws DataSourceErrorException {
        buildColumnsList(selectedNames, selectedNamesRankMap);
        parsers.put(ARRAY, new ArrayStatisticsParser(EmcStoragePerformanceSMISPackage.arrayStatsDefinition, acquireDateTime));
        // A statisticsDefinitionMap without an ArrayRate or FEDirectorRate entry makes the
        // constructor throw NullPointerException.
        final StatisticsDefinition arrayRateStatDef = Objects.requireNonNull(statisticsDefinitionMap.get(ARRAY_RATE));
        parsers.put(ARRAY_RATE, new ArrayRateStatisticsParser(arrayRateStatDef, acquireDateTime));
        parsers.put(VOLUME, new VolumeStatisticsParser(EmcStoragePerformanceSMISPackage.volumeStatsDefinition, acquireDateTime));
        parsers.put(DISK, new DiskStatisticsParser(EmcStoragePerformanceSMISPackage.diskStatsDefinition, acquireDateTime));
        parsers.put(NODE, new NodeStatisticsParser(EmcStoragePerformanceSMISPackage.nodeStatsDefinition, acquireDateTime));
        final StatisticsDefinition nodeRateStatDef = Objects.requireNonNull(statisticsDefinitionMap.get(FEDirectorRate));
        parsers.put(FEDirectorRate, new NodeRateStatisticsParser(nodeRateStatDef, acquireDateTime));
    }

    /**
     * Clears only the sample lists and the array sample; the rated maps, storageID and the buffers
     * of the rate sub-parsers keep their contents.
     */
    public void reset() {
        arrayStats = null;
        volumeStats.clear();
        diskStats.clear();
        nodeStats.clear();
    }

    public void parseStatistics(String statistics, boolean doReset) throws DataSourceErrorException {

        if (doReset) {
            reset();
        }

        BufferedReader reader = new BufferedReader(new StringReader(statistics));
        try {
            String statisticsLine = reader.readLine();
            while (statisticsLine != null) {
                // Lines that are blank after trimming are skipped, so they never fix or check
                // storageID.
                statisticsLine = statisticsLine.trim();
                if (!statisticsLine.equals("")) {
                    // A line with no semicolon gives index -1 inside getIdFromStat, and substring
                    // then throws StringIndexOutOfBoundsException.
                    StatisticsID statId = getIdFromStat(statisticsLine);
                    // For example, if the first line carries storage ID 123 and a later line
                    // carries 456, the later line throws UNEXPECTED_DATA_FROM_DEVICE before it is
                    // dispatched.
                    if (storageID == null) {
                        storageID = statId.getStorageID();
                    } else {
                        if (!storageID.equals(statId.getStorageID())) {
                            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                                    "Statistics for different storage ID found. Ids are: " + storageID + "," + statId.getStorageID(), null);
                        }
                    }
                    // Types with no registered parser are skipped silently.
                    BaseStatisticsParser parser = parsers.get(statId.getStatisticsType());
                    if (parser != null) {
                        parser.parseAndHandleStatistics(statId, statisticsLine);
                    }
                }
                statisticsLine = reader.readLine();
            }
            // Runs after all lines so that the last buffered node group and the pooled array rates
            // reach the rated maps; with no rate lines the buffers are empty and nothing is
            // written.
            for (BaseStatisticsParser parser:parsers.values()) {
                if (parser instanceof StatisticsParser.RateStatisticsParser)
                    ((RateStatisticsParser) parser).postProcessingStatistics();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-static inner class, so its subclasses read the outer column rank map and write
     * straight into the outer sample lists and rated maps.
     */
    private abstract class BaseStatisticsParser {

        private final StatisticsDefinition statDef;
        private final Date acquireDateTime;
        /**
         * Filled from the definition's fields; only extractRatedValue reads it.
         */
        private final Map<String, Integer> rateNamesRankMap = new HashMap<String, Integer>();

        protected BaseStatisticsParser(StatisticsDefinition statDef, final Date acquireDateTime) throws DataSourceErrorException {
            this.statDef = statDef;
            this.acquireDateTime = acquireDateTime;
            buildRateNamesRankMap();
        }

        protected Date getAcquireDateTime() {
            return acquireDateTime;
        }

        public StatisticsDefinition getStatDef() {
            return statDef;
        }

        /**
         * When the definition has no fields the map stays empty, and every extractRatedValue call
         * then throws.
         */
        private void buildRateNamesRankMap() {
            String[] fields = this.getStatDef().getFields();
            if (fields != null) {
                for (int i = 0; i < fields.length; i++) {
                    this.rateNamesRankMap.put(fields[i], i);
                }
            }
        }

        /**
         * The ID field is kept as the first element, and empty fields become "" so the positions
         * line up with the column ranks.
         */
        void parseAndHandleStatistics(StatisticsID id, String statLine) throws DataSourceErrorException {
            ColumnTokenizer tokenizer = new ColumnTokenizer(statLine, ";");
            ArrayList<String> restOfTheLine = new ArrayList<String>();
            while (tokenizer.hasMoreTokens()) {
                restOfTheLine.add(tokenizer.nextToken());
            }
            handleRestOfTheLine(id, restOfTheLine);
        }

        protected abstract void handleRestOfTheLine(StatisticsID id, ArrayList<String> values) throws DataSourceErrorException;

        /**
         * Looks up the position in selectedNamesRankMap. A name that is not listed throws, a blank
         * field gives null, and a position past the end of the line throws
         * IndexOutOfBoundsException.
         */
        protected String extractValue(String name, ArrayList<String> list) throws DataSourceErrorException {
            Integer idx = selectedNamesRankMap.get(name);
            if (idx == null) {
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                        "Value Name not found for this kind of statistics. Value name: " + name, null);
            }
            String result = list.get(idx.intValue());
            if (result.trim().length() == 0) {
                return null;
            }
            return result;
        }

        /**
         * Null, the 2^64-1 marker and "N/A" in any case give null. Any other text that is not an
         * integer, such as "1.5", throws NumberFormatException.
         */
        protected BigInteger extractValueInBigInteger(String name, ArrayList<String> list) throws DataSourceErrorException {
            String extractedValueInString = extractValue(name, list);

            // 2^64-1 and "N/A" are treated as missing values
            return (extractedValueInString != null && !"18446744073709551615".equals(extractedValueInString)
                    && !"N/A".equalsIgnoreCase(extractedValueInString)) ? new BigInteger(extractedValueInString) : null;
        }

        /**
         * Appends one value per call to the list stored under the name, creating that list on
         * first use. A blank field appends null, so the list length matches the number of lines.
         * For example, "2.5" at the definition's index for the read rate adds 2.5 to that list.
         */
        protected void extractRatedValue(String name, ArrayList<String> list, Map<String, List<Double>> ratedStatsRawData)
                throws DataSourceErrorException {
            Integer idx = rateNamesRankMap.get(name);
            if (idx == null) {
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                        "Value Name not found for this kind of rate statistics. Value name: " + name, null);
            }
            String result = list.get(idx.intValue());
            Double ratedValue;
            if (result.trim().length() == 0) {
                ratedValue = null;
            } else {
                ratedValue = Double.parseDouble(result);
            }
            List<Double> ratedValues = ratedStatsRawData.get(name);
            if (ratedValues == null) {
                ratedValues = new ArrayList<Double>();
                ratedStatsRawData.put(name, ratedValues);
            }
            ratedValues.add(ratedValue);
        }
    }

    /**
     * Each array line builds a new sample keyed by storage ID, so only the last line of a batch
     * survives.
     */
    private class ArrayStatisticsParser extends BaseStatisticsParser {

        private ArrayStatisticsParser(StatisticsDefinition statDef, final Date acquireDateTime) throws DataSourceErrorException {
            super(statDef, acquireDateTime);
        }

        @Override
        public void handleRestOfTheLine(StatisticsID id, ArrayList<String> values) throws DataSourceErrorException {

            BigInteger totalIOs = extractValueInBigInteger("TotalIOs", values);
            BigInteger readIOs = extractValueInBigInteger("ReadIOs", values);
            BigInteger writeIOs = extractValueInBigInteger("WriteIOs", values);
            BigInteger kbytesRead = extractValueInBigInteger("KBytesRead", values);
            BigInteger kbytesWritten = extractValueInBigInteger("KBytesWritten", values);
            BigInteger readHitIOs = extractValueInBigInteger("ReadHitIOs", values);
            BigInteger writeHitIOs = extractValueInBigInteger("WriteHitIOs", values);
            BigInteger totalHitIOs = extractValueInBigInteger("EMCTotalHitIOs", values);
            BigInteger pendingFlushCount = extractValueInBigInteger("EMCKBPendingFlush", values);

            // The first three counter values are not present in the line and are set to -1.
            arrayStats = new RawSample<EmcStorageSmisArrayPerfCounters>(id.getStorageID(), new EmcStorageSmisArrayPerfCounters(
                    getAcquireDateTime().getTime(), BI_NEG_ONE, BI_NEG_ONE, BI_NEG_ONE, totalIOs, readIOs, writeIOs, kbytesRead, kbytesWritten,
                    readHitIOs, writeHitIOs, totalHitIOs, pendingFlushCount));

        }
    }

    /**
     * Appends one sample per volume line, keyed by the normalized element ID.
     */
    private class VolumeStatisticsParser extends BaseStatisticsParser {

        private VolumeStatisticsParser(StatisticsDefinition statDef, final Date acquireDateTime) throws DataSourceErrorException {
            super(statDef, acquireDateTime);
        }

        @Override
        public void handleRestOfTheLine(StatisticsID id, ArrayList<String> values) throws DataSourceErrorException {

            BigInteger totalIOs = extractValueInBigInteger("TotalIOs", values);
            BigInteger readIOs = extractValueInBigInteger("ReadIOs", values);
            BigInteger writeIOs = extractValueInBigInteger("WriteIOs", values);
            BigInteger kbytesRead = extractValueInBigInteger("KBytesRead", values);
            BigInteger kbytesWritten = extractValueInBigInteger("KBytesWritten", values);

            BigInteger EMCSampledReadsTime = extractValueInBigInteger("EMCSampledReadsTime", values);
            BigInteger EMCSampledWritesTime = extractValueInBigInteger("EMCSampledWritesTime", values);
            BigInteger EMCSampledReads = extractValueInBigInteger("EMCSampledReads", values);
            BigInteger EMCSampledWrites = extractValueInBigInteger("EMCSampledWrites", values);

            BigInteger readHitIOs = extractValueInBigInteger("ReadHitIOs", values);
            BigInteger writeHitIOs = extractValueInBigInteger("WriteHitIOs", values);
            BigInteger totalHitIOs = extractValueInBigInteger("EMCTotalHitIOs", values);
            BigInteger pendingFlushCount = extractValueInBigInteger("EMCKBPendingFlush", values);
            BigInteger pendingFlushCountLimit = extractValueInBigInteger("EMCMaxKBPendingFlush", values);

            volumeStats.add(new RawSample<EmcStorageSmisVolumePerfCounters>(normalizeVolumeName(id.getElementID(), id.getStorageID()),
                    new EmcStorageSmisVolumePerfCounters(getAcquireDateTime().getTime(), totalIOs, readIOs, writeIOs, kbytesRead, kbytesWritten,
                            EMCSampledReadsTime, EMCSampledReads, EMCSampledWritesTime, EMCSampledWrites, readHitIOs, writeHitIOs, totalHitIOs,
                            pendingFlushCount, pendingFlushCountLimit)));

        }
    }

    /**
     * Keyed by the upper-cased element ID, so a disk line must carry an element ID.
     */
    private class DiskStatisticsParser extends BaseStatisticsParser {

        private DiskStatisticsParser(StatisticsDefinition statDef, final Date acquireDateTime) throws DataSourceErrorException {
            super(statDef, acquireDateTime);
        }

        @Override
        public void handleRestOfTheLine(StatisticsID id, ArrayList<String> values) throws DataSourceErrorException {

            BigInteger readIOs = extractValueInBigInteger("ReadIOs", values);
            BigInteger writeIOs = extractValueInBigInteger("WriteIOs", values);
            BigInteger kbytesRead = extractValueInBigInteger("KBytesRead", values);
            BigInteger kbytesWritten = extractValueInBigInteger("KBytesWritten", values);

            diskStats.add(new RawSample<EmcStorageSmisDiskPerfCounters>(id.getElementID().toUpperCase(), new EmcStorageSmisDiskPerfCounters(
                    getAcquireDateTime().getTime(), readIOs, writeIOs, kbytesRead, kbytesWritten)));

        }
    }

    /**
     * Appends one sample per node line, keyed by the upper-cased element ID after zero-padding.
     */
    private class NodeStatisticsParser extends BaseStatisticsParser {

        private NodeStatisticsParser(StatisticsDefinition statDef, final Date acquireDateTime) throws DataSourceErrorException {
            super(statDef, acquireDateTime);
        }

        @Override
        public void handleRestOfTheLine(StatisticsID id, ArrayList<String> values) throws DataSourceErrorException {

            BigInteger totalIOs = extractValueInBigInteger("TotalIOs", values);
            BigInteger readIOs = extractValueInBigInteger("ReadIOs", values);
            BigInteger writeIOs = extractValueInBigInteger("WriteIOs", values);
            BigInteger kbytesTransferred = extractValueInBigInteger("KBytesTransferred", values);
            BigInteger totalCacheHitIOs = extractValueInBigInteger("EMCTotalHitIOs", values);
            BigInteger idleTimeCount = extractValueInBigInteger("EMCIdleTimeDir", values);
            BigInteger collectionTimeCount = extractValueInBigInteger("EMCCollectionTimeDir", values);

            // Padding here makes node sample keys match the keys that NodeRateStatisticsParser
            // writes, since both pad the same way; for example "FA-1E" becomes "FA-01E".
            id.ensure3DigitID();

            // Three counter slots that the line does not supply are filled with -1.
            nodeStats.add(new RawSample<EmcStorageSmisNodePerfCounters>(id.getElementID().toUpperCase(), new EmcStorageSmisNodePerfCounters(
                    getAcquireDateTime().getTime(), totalIOs, readIOs, writeIOs, kbytesTransferred, BI_NEG_ONE, BI_NEG_ONE, BI_NEG_ONE,
                    totalCacheHitIOs, idleTimeCount, collectionTimeCount)));

        }
    }

    /**
     * Subclasses buffer values line by line and publish averages only in setters that are called
     * when a group ends or from postProcessingStatistics.
     */
    private abstract class RateStatisticsParser extends BaseStatisticsParser {

        protected RateStatisticsParser(StatisticsDefinition statDef, Date acquireDateTime) throws DataSourceErrorException {
            super(statDef, acquireDateTime);

        }

        /**
         * A rate that was never buffered gives null; otherwise the buffered values, nulls
         * included, go to PerformanceUtils.average.
         */
        protected Double calculateAvg(List<Double> rateList) {
            if (rateList == null) {
                return null;
            }
            return PerformanceUtils.average(rateList.toArray(new Double[rateList.size()]));
        }

        protected abstract void postProcessingStatistics();
    }

    /**
     * Groups consecutive lines by element ID. When the ID changes, the averages of the previous
     * group are stored before the new line is buffered. For example, with lines FA-1E, FA-1E,
     * FA-2E, the third line stores the averages of two values under "FA-01E", and FA-2E stays
     * buffered until the next change or postProcessingStatistics.
     */
    private class NodeRateStatisticsParser extends RateStatisticsParser {

        /**
         * Not cleared by reset, so it carries over into the next parseStatistics call.
         */
        private String previousElementID;
        private final Map<String, List<Double>> ratedStatsRawData = new HashMap<String, List<Double>>();

        private NodeRateStatisticsParser(StatisticsDefinition statDef, Date acquireDateTime) throws DataSourceErrorException {
            super(statDef, acquireDateTime);
            
        }

        public void handleRestOfTheLine(StatisticsID id, ArrayList<String> values) throws DataSourceErrorException {
            // Normalizing before the comparison makes "FA-1E" and "FA-01E" count as the same
            // group.
            id.ensure3DigitID();
            String elementID = id.getElementID();
            if (elementID == null) {
                throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA,
                        "The ElementID is empty for the " + FEDirectorRate + " " + id.getStorageID(), null);
            }
            if (previousElementID == null) {
                previousElementID = elementID;
            } else {
                if (!elementID.equals(previousElementID)) {
                    // Always true once a line has been buffered, because each line adds both rate
                    // lists.
                    if (ratedStatsRawData.size() > 0) {
                        setNodeResponseTimeRate();
                    }
                    previousElementID = elementID;
                }
            }
            extractRatedValue(EMC_RESPONSE_TIME_READ_RATE, values, ratedStatsRawData);
            extractRatedValue(EMC_RESPONSE_TIME_WRITE_RATE, values, ratedStatsRawData);
        }

        /**
         * Keys are upper-cased; clearing the buffer starts the next group empty.
         */
        private void setNodeResponseTimeRate() {
            nodeRatedStats.put(previousElementID.toUpperCase(), EMC_RESPONSE_TIME_READ_RATE,
                    calculateAvg(ratedStatsRawData.get(EMC_RESPONSE_TIME_READ_RATE)));
            nodeRatedStats.put(previousElementID.toUpperCase(), EMC_RESPONSE_TIME_WRITE_RATE,
                    calculateAvg(ratedStatsRawData.get(EMC_RESPONSE_TIME_WRITE_RATE)));
            ratedStatsRawData.clear();
        }

        /**
         * Publishes the last group, which no later ID change would flush.
         */
        public void postProcessingStatistics() {
            if (previousElementID != null && ratedStatsRawData.size() > 0) {
                setNodeResponseTimeRate();
            }
        }
    }

    /**
     * Pools the rate values of every ArrayRate line, whose IDs have only two '+' tokens, and
     * publishes one average per rate for the array.
     */
    private class ArrayRateStatisticsParser extends RateStatisticsParser {

        /**
         * A separate field that shadows the outer storageID; the first ArrayRate line this
         * sub-parser sees fixes it.
         */
        private String storageID;
        private final Map<String, List<Double>> ratedStatsRawData = new HashMap<String, List<Double>>();

        public ArrayRateStatisticsParser(StatisticsDefinition statDef, Date acquireDateTime) throws DataSourceErrorException {
            super(statDef, acquireDateTime);
        }

        /**
         * A line whose storage ID differs from the first one throws INCONSISTENT_DATA before its
         * values are buffered.
         */
        protected void handleRestOfTheLine(StatisticsID id, ArrayList<String> values) throws DataSourceErrorException {
            String currentStorageID = id.getStorageID();
            if (storageID == null) {
                storageID = currentStorageID;
            } else {
                if (!storageID.equals(currentStorageID)) {
                    throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "The current StorageID(" + currentStorageID
                            + ") is different than the first StorageID(" + storageID + ")", null);
                }
            }
            extractRatedValue(EMC_RESPONSE_TIME_READ_RATE, values, ratedStatsRawData);
            extractRatedValue(EMC_RESPONSE_TIME_WRITE_RATE, values, ratedStatsRawData);

            extractRatedValue(TOTAL_IOS_RATE, values, ratedStatsRawData);
            extractRatedValue(READ_IOS_RATE, values, ratedStatsRawData);
            extractRatedValue(WRITE_IOS_RATE, values, ratedStatsRawData);
        }

        /**
         * The five rates are averaged independently over all buffered lines, and the buffer is
         * then cleared.
         */
        private void setRatedStats() {
            arrayRatedStats.put(storageID, EMC_RESPONSE_TIME_READ_RATE, calculateAvg(ratedStatsRawData.get(EMC_RESPONSE_TIME_READ_RATE)));
            arrayRatedStats.put(storageID, EMC_RESPONSE_TIME_WRITE_RATE, calculateAvg(ratedStatsRawData.get(EMC_RESPONSE_TIME_WRITE_RATE)));

            arrayRatedStats.put(storageID, TOTAL_IOS_RATE, calculateAvg(ratedStatsRawData.get(TOTAL_IOS_RATE)));
            arrayRatedStats.put(storageID, READ_IOS_RATE, calculateAvg(ratedStatsRawData.get(READ_IOS_RATE)));
            arrayRatedStats.put(storageID, WRITE_IOS_RATE, calculateAvg(ratedStatsRawData.get(WRITE_IOS_RATE)));
            ratedStatsRawData.clear();
        }

        public void postProcessingStatistics() {
            if (storageID != null && ratedStatsRawData.size() > 0) {
                setRatedStats();
            }
        }
    }

    /**
     * Strips at most one leading and one trailing double quote, then numbers the names from 0 in
     * order. For example, "\"Id;TotalIOs;ReadIOs\"" gives Id=0, TotalIOs=1, ReadIOs=2.
     * StringTokenizer skips empty names between consecutive semicolons, and a repeated name keeps
     * its last index.
     */
    public void buildColumnsList(String selectedNames, Map<String, Integer> rankMap) {

        String cleanSelectedNames = selectedNames;
        if (cleanSelectedNames.startsWith("\"")) {
            cleanSelectedNames = cleanSelectedNames.substring(1);
        }
        if (cleanSelectedNames.endsWith("\"")) {
            cleanSelectedNames = cleanSelectedNames.substring(0, cleanSelectedNames.length() - 1);
        }

        StringTokenizer tok = new StringTokenizer(cleanSelectedNames, ";", false);
        int i = 0;
        while (tok.hasMoreTokens()) {
            rankMap.put(tok.nextToken(), Integer.valueOf(i++));
        }

    }

    public static class StatisticsID {
        String storageType;
        String symmentrixID;
        String statisticsType;
        String elementID;

        public StatisticsID(String storageType, String symmentrixID, String statisticsType, String elementID) {
            this.storageType = storageType;
            this.symmentrixID = symmentrixID;
            this.statisticsType = statisticsType;
            this.elementID = elementID;
        }

        /**
         * Splits on '+' and strips hyphens from each part. Fewer than two parts throws
         * NoSuchElementException. For example, "A+-123-+Volume+-0042" gives type A, storage ID
         * 123, statistics type Volume and element 0042.
         */
        public static StatisticsID parseStatisticsID(String id) {
            StringTokenizer tok = new StringTokenizer(id, "+");
            String storageType = removeLeadingEndingHyphen(tok.nextToken());
            String symmetrixID = removeLeadingEndingHyphen(tok.nextToken());
            String statisticsType = null;
            if (tok.hasMoreTokens()) {
                statisticsType = removeLeadingEndingHyphen(tok.nextToken());
            } else {
                // An ID with only two parts is treated as array-rate data.
                statisticsType = ARRAY_RATE;
            }
            // Stays null when there is no fourth part, and a fifth part is ignored.
            String elementID = null;
            if (tok.hasMoreTokens()) {
                elementID = removeLeadingEndingHyphen(tok.nextToken());
            }

            return new StatisticsID(storageType, symmetrixID, statisticsType, elementID);
        }

        /**
         * Removes at most one hyphen from each end, so "--x" becomes "-x". A lone "-" both starts
         * and ends with a hyphen, and substring(1, 0) then throws StringIndexOutOfBoundsException.
         */
        private static String removeLeadingEndingHyphen(String id) {
            if (id != null) {
                if (id.startsWith("-") && id.endsWith("-")) {
                    return id.substring(1, id.length() - 1);
                } else if (id.startsWith("-")) {
                    return id.substring(1);
                } else if (id.endsWith("-")) {
                    return id.substring(0, id.length() - 1);
                }
            }
            return id;
        }

        /**
         * if the extracted elementID starts with 'FA-' and it's 5 character long, then we insert a '0' before the leading digit, so that we always
         * have the element as a 3 digit number.
         */
        public void ensure3DigitID() {
            // Only IDs exactly five characters long change: "FA-1E" becomes "FA-01E", while
            // "FA-10E" is left as it is.
            if (elementID != null && elementID.startsWith("FA-") && elementID.length() == 5) {
                elementID = "FA-0" + elementID.substring(3);
                return;
            }
        }

        public String getStorageType() {
            return storageType;
        }

        public String getStorageID() {
            return symmentrixID;
        }

        public String getStatisticsType() {
            return statisticsType;
        }

        public String getElementID() {
            return elementID;
        }
    }

    /**
     * Splits on a one-character delimiter but, unlike a plain StringTokenizer, keeps empty fields.
     * For example, "a;;b" gives "a", "", "b", and ";b" gives "", "b". A trailing delimiter yields
     * no trailing empty field, so "a;" gives only "a".
     */
    public static class ColumnTokenizer {
        StringTokenizer tokenizer;
        String delim;
        String originalString;

        public ColumnTokenizer(String st, String delim) {
            // Returning the delimiters lets nextToken tell a value from an empty field.
            tokenizer = new StringTokenizer(st, delim, true);
            this.delim = delim;
            originalString = st;
        }

        public boolean hasMoreTokens() {
            return tokenizer.hasMoreTokens();
        }

        public String nextToken() {
            String tok = tokenizer.nextToken();
            // A delimiter read where a value was expected means the field between two delimiters
            // was empty.
            if (tok.equals(delim)) {
                return "";
            }
            // Consumes the delimiter that follows a value, so the next call starts at the next
            // field.
            if (tokenizer.hasMoreTokens()) {
                String localDelim = tokenizer.nextToken();
                if (!localDelim.equals(delim)) {
                    throw new IllegalStateException("Failed to tokenize string " + originalString
                            + ". Was expecting to find a delimiter, found " + localDelim);
                }
            }
            return tok;
        }
    }

    public RawSample<EmcStorageSmisArrayPerfCounters> getArrayStats() {
        return arrayStats;
    }

    /**
     * Returns the internal list itself, so a later parse or reset changes what the caller holds.
     */
    public Collection<RawSample<EmcStorageSmisVolumePerfCounters>> getVolumeStats() {
        return volumeStats;
    }

    public Collection<RawSample<EmcStorageSmisDiskPerfCounters>> getDiskStats() {
        return diskStats;
    }

    public Collection<RawSample<EmcStorageSmisNodePerfCounters>> getNodeStats() {
        return nodeStats;
    }

    public MapOfMaps<String, String, Double> getNodeRatedStats() {
        return nodeRatedStats;
    }
    
    public MapOfMaps<String, String, Double> getArrayRatedStats() {
        return arrayRatedStats;
    }

    /**
     * Passes only the text before the first semicolon on as the ID, so the ID field must not
     * contain a semicolon.
     */
    public StatisticsID getIdFromStat(String line) {

        int firstSemicolonPos = line.indexOf(';');
        String idStr = line.substring(0, firstSemicolonPos);
        return StatisticsID.parseStatisticsID(idStr);

    }

    public String getStorageID() {
        return storageID;
    }

    /**
     * Before any line has been parsed storageID is null, and the key text then reads "Sym-null".
     */
    public Storage.StorageKey getSymmetrixStorageID() {
        return new Storage.StorageKey("Sym-" + getStorageID());
    }

    // Normalize the volume name: strip leading zeros beyond the standard 4 characters
    private static final int STANDARD_VOLUME_NAME_LENGHT = 4;

    /**
     * Serials that Utils.isVmax3OrPowerMaxSerialNumber accepts keep their name unchanged. For
     * other names longer than four characters, the extra leading characters are dropped only when
     * they are all '0'. For example, "000ABC" becomes "0ABC", "01ABC" becomes "1ABC", and "10ABC"
     * is unchanged. A null symId skips the serial check.
     */
    public static String normalizeVolumeName(String volumeName, final String symId) {
        if (symId != null && Utils.isVmax3OrPowerMaxSerialNumber(symId)) {
            return volumeName;
        }
        int len = volumeName.length();
        if (len <= STANDARD_VOLUME_NAME_LENGHT) {
            return volumeName;
        }
        // The string of zeros is exactly as long as the excess over four characters, so the prefix
        // test covers only the characters that would be dropped.
        StringBuilder sb = new StringBuilder(len - STANDARD_VOLUME_NAME_LENGHT);
        for (int i = 0; i < len - STANDARD_VOLUME_NAME_LENGHT; i++) {
            sb.append("0");
        }
        if (volumeName.startsWith(sb.toString())) {
            return volumeName.substring(len - STANDARD_VOLUME_NAME_LENGHT);
        }
        return volumeName;
    }
}
