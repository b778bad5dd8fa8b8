/*
 * Holds one sample of cumulative storage I/O and CPU counters read from a CIM instance, and turns
 * two samples into per-interval deltas. The CIMInstance constructor reads a timestamp and thirteen
 * counters through the static extract helpers. A missing I/O counter makes it throw, while a
 * missing CPU counter becomes UNDEFINED. getDelta subtracts an earlier sample field by field,
 * marks counters that went backwards with WRAPPEDORRESET and passes UNDEFINED through, and
 * hasWrappedOrReset then tells whether a delta is usable. Timestamps arrive as CIM datetime
 * strings and are parsed with a per-thread SimpleDateFormat.
 */
package com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.cim.CIMProperty;

public class SMISPerformanceCounters {

    /**
     * Sentinel stored when a counter's value is null or not a number, and returned as the delta
     * when either input holds it.
     */
    public static final long UNDEFINED = -1L;
    /**
     * Sentinel returned by the delta calculation when the current value is below the previous one,
     * e.g. current 200 and previous 1000.
     */
    public static final long WRAPPEDORRESET = -2L;

    /**
     * Set only by the CIMInstance constructor, from StatisticTime; it is null on instances built
     * by getDelta or by the constructor without a timestamp.
     */
    private final Date acquireTime;
    private final long kbytesRead; // RO
    private final long kbytesWritten; // RO
    private final long totalIOs; // RO
    private final long readIOs; // RO
    private final long writeIOs; // RO
    private final long readHitIOs; // RO
    private final long writeHitIOs; // RO
    private final long ioTimeCounter; //RO
    private final long readTimeCounter; //RO
    private final long writeTimeCounter; //RO
    private final long totalCpuUserTimeCounter; //RO
    private final long totalCpuSystemTimeCounter; //RO
    private final long totalCpuIdleTimeCounter; //RO
    

    public SMISPerformanceCounters(Date acquireTime, long kbytesRead, long kbytesWritten, long totalIOs, long readIOs, long writeIOs, long readHitIOs, long writeHitIOs, long ioTimeCounter, long readTimeCounter, long writeTimeCounter, long totalCpuUserTimeCounter, long totalCpuSystemTimeCounter, long totalCpuIdleTimeCounter) {
        this.acquireTime = acquireTime;
        this.kbytesRead = kbytesRead;
        this.kbytesWritten = kbytesWritten;
        this.totalIOs = totalIOs;
        this.readIOs = readIOs;
        this.writeIOs = writeIOs;
        this.readHitIOs = readHitIOs;
        this.writeHitIOs = writeHitIOs;
        this.ioTimeCounter = ioTimeCounter;
        this.readTimeCounter = readTimeCounter;
        this.writeTimeCounter = writeTimeCounter;
        this.totalCpuUserTimeCounter = totalCpuUserTimeCounter;
        this.totalCpuSystemTimeCounter = totalCpuSystemTimeCounter;
        this.totalCpuIdleTimeCounter = totalCpuIdleTimeCounter;
    }

    /**
     * Used by getDelta: a delta spans an interval rather than a moment, so it carries no acquire
     * time.
     */
    public SMISPerformanceCounters(long kbytesRead, long kbytesWritten, long totalIOs, long readIOs, long writeIOs, long readHitIOs, long writeHitIOs, long ioTimeCounter, long readTimeCounter, long writeTimeCounter, long totalCpuUserTimeCounter, long totalCpuSystemTimeCounter, long totalCpuIdleTimeCounter) {
        this(null, kbytesRead, kbytesWritten, totalIOs, readIOs, writeIOs, readHitIOs, writeHitIOs, ioTimeCounter, readTimeCounter, writeTimeCounter, totalCpuUserTimeCounter, totalCpuSystemTimeCounter, totalCpuIdleTimeCounter);
    }

    /**
     * Fields are read in the order shown, so a missing or malformed StatisticTime throws before
     * any counter is read. The ten I/O counters use extractLongProperty and throw when the
     * property is absent. The three CPU counters tolerate absence and hold UNDEFINED instead.
     */
    public SMISPerformanceCounters(CIMInstance instance) throws DataSourceErrorException {
        acquireTime = extractDateProperty(instance, "StatisticTime");
        kbytesRead = extractLongProperty(instance, "KBytesRead"); 
        kbytesWritten = extractLongProperty(instance, "KBytesWritten"); 
        totalIOs = extractLongProperty(instance, "TotalIOs"); 
        readIOs = extractLongProperty(instance, "ReadIOs"); 
        writeIOs = extractLongProperty(instance, "WriteIOs"); 
        readHitIOs = extractLongProperty(instance, "ReadHitIOs"); 
        writeHitIOs = extractLongProperty(instance, "WriteHitIOs"); 
        ioTimeCounter = extractLongProperty(instance, "IOTimeCounter"); 
        readTimeCounter = extractLongProperty(instance, "ReadIOTimeCounter"); 
        writeTimeCounter = extractLongProperty(instance, "WriteIOTimeCounter");
        totalCpuUserTimeCounter = extractLongPropertyOrUndefined(instance,"TotalCPUUserTimeCounter");
        totalCpuSystemTimeCounter = extractLongPropertyOrUndefined(instance,"TotalCPUSystemTimeCounter");
        totalCpuIdleTimeCounter = extractLongPropertyOrUndefined(instance,"TotalCPUIdleTimeCounter");
    }

    /**
     * Method receives another set of performance metrics and calculates the delta. 
     * @param previousPerformanceCounters the previous performance metrics, which will be deducted from current metrics.
     * @return SMISPerformanceCounters with the delta values between metrics.
     */
    public SMISPerformanceCounters getDelta( SMISPerformanceCounters previousPerformanceCounters ) {
        // Every field, the CPU counters included, goes through the same rule, and the result has a
        // null acquire time. previousPerformanceCounters must not be null, since its getters are
        // called directly.
        return new SMISPerformanceCounters( 
                calculateDeltaHandleCounterTurnover( this.getKbytesRead(), previousPerformanceCounters.getKbytesRead()), 
                calculateDeltaHandleCounterTurnover( this.getKbytesWritten(), previousPerformanceCounters.getKbytesWritten()),
                calculateDeltaHandleCounterTurnover( this.getTotalIOs() , previousPerformanceCounters.getTotalIOs()),
                calculateDeltaHandleCounterTurnover( this.getReadIOs(), previousPerformanceCounters.getReadIOs()), 
                calculateDeltaHandleCounterTurnover( this.getWriteIOs(), previousPerformanceCounters.getWriteIOs()),
                calculateDeltaHandleCounterTurnover( this.getReadHitIOs(), previousPerformanceCounters.getReadHitIOs()),
                calculateDeltaHandleCounterTurnover( this.getWriteHitIOs(), previousPerformanceCounters.getWriteHitIOs()),
                calculateDeltaHandleCounterTurnover( this.getIoTimeCounter(), previousPerformanceCounters.getIoTimeCounter()),
                calculateDeltaHandleCounterTurnover( this.getReadTimeCounter(), previousPerformanceCounters.getReadTimeCounter()), 
                calculateDeltaHandleCounterTurnover( this.getWriteTimeCounter(), previousPerformanceCounters.getWriteTimeCounter()),
                calculateDeltaHandleCounterTurnover( this.getTotalCpuUserTimeCounter(), previousPerformanceCounters.getTotalCpuUserTimeCounter() ),
                calculateDeltaHandleCounterTurnover( this.getTotalCpuSystemTimeCounter(), previousPerformanceCounters.getTotalCpuSystemTimeCounter() ),
                calculateDeltaHandleCounterTurnover( this.getTotalCpuIdleTimeCounter(), previousPerformanceCounters.getTotalCpuIdleTimeCounter() )
                );
    }

    /**
     * Handle possible counter turnover and return -1 if either of the values are undefined.
     * @param currentCounterValue current value
     * @param previousCounterValue previous value
     * @return the current - previous value if there is no counter turnover or undefined values 
     */
    private static long calculateDeltaHandleCounterTurnover( long currentCounterValue, long previousCounterValue ) {
        // UNDEFINED takes priority over wrap detection: current -1 with previous 1000 gives -1,
        // not -2.
        if ( currentCounterValue == UNDEFINED || previousCounterValue == UNDEFINED) {
            return UNDEFINED;
        }
        else {
            // A counter that decreased has wrapped or been reset, so the difference means nothing
            // and the sentinel replaces it.
            if (currentCounterValue < previousCounterValue) {
                return WRAPPEDORRESET;
            }
            else {
                // Example: current 1500 and previous 1000 give 500; equal values give 0.
                return currentCounterValue - previousCounterValue;
            }
        }
    }

    public boolean hasWrappedOrReset() {
        // Meant for a delta object. It tests the byte, read and write count, hit and time fields.
        // totalIOs and the three CPU deltas are not part of the test, and UNDEFINED fields do not
        // count as wrapped.
        return (getKbytesRead() == WRAPPEDORRESET || getKbytesWritten() == WRAPPEDORRESET || getReadIOs() == WRAPPEDORRESET  || getWriteIOs() == WRAPPEDORRESET  || getReadHitIOs() == WRAPPEDORRESET || getWriteHitIOs() == WRAPPEDORRESET || getReadTimeCounter() == WRAPPEDORRESET || getWriteTimeCounter() == WRAPPEDORRESET || getIoTimeCounter() == WRAPPEDORRESET);
    }
    
    public long getReadIOs() {
        return readIOs;
    }

    public long getTotalIOs() {
        return totalIOs;
    }

    public long getWriteIOs() {
        return writeIOs;
    }

    public Date getAcquireTime() {
        return acquireTime;
    }

    public long getKbytesRead() {
        return kbytesRead;
    }

    public long getKbytesWritten() {
        return kbytesWritten;
    }

    public long getReadHitIOs() {
        return readHitIOs;
    }

    public long getWriteHitIOs() {
        return writeHitIOs;
    }

    public long getIoTimeCounter() {
        return ioTimeCounter;
    }
    
    public long getReadTimeCounter() {
        return readTimeCounter;
    }

    public long getWriteTimeCounter() {
        return writeTimeCounter;
    }

    public long getTotalCpuUserTimeCounter() {
        return totalCpuUserTimeCounter;
    }
    
    public long getTotalCpuSystemTimeCounter() {
        return totalCpuSystemTimeCounter;
    }
    
    public long getTotalCpuIdleTimeCounter() {
        return totalCpuIdleTimeCounter;
    }
    
    /**
     * Matches a CIM datetime: 14 digits up to seconds, any single separator character, 6
     * microsecond digits, a sign and a 3-digit minute offset from UTC.
     */
    private static final Pattern DATE_FORMAT_PATTERN = Pattern.compile("(\\d{14}).(\\d{6})([+-])(\\d{3})");
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance. The trailing Z
     * expects an RFC 822 offset such as +0130, which parseCIMDate builds from the minute offset.
     */
    private static final ThreadLocal<SimpleDateFormat> CIM_DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMddHHmmssSSSZ", Locale.US);
        }
    };
    
    private static Date parseCIMDate(String cimdate) throws DataSourceErrorException {

        // matches() requires the whole string to fit the pattern, so extra or missing characters
        // are rejected here as RETRIEVE_DATA_FROM_DEVICE.
        Matcher dateMatcher = DATE_FORMAT_PATTERN.matcher(cimdate);
        if (!dateMatcher.matches()) {
            throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, "Failed to parse date: " + " " + cimdate, null);
        }
        String gmtTime = dateMatcher.group(1);// up to seconds
        String microSec = dateMatcher.group(2);// micro
        String sign = dateMatcher.group(3);// sign
        String minutesGMTCorrection = dateMatcher.group(4);// minutes
        // Only millisecond precision is kept: microseconds 123456 become 123.
        String milliSec = microSec.substring(0, 3);

        try {
            int gmtOffsetMinutes = Integer.parseInt(minutesGMTCorrection);
            // Converts minutes into hours and minutes. With sign + and offset 090, 90/60 = 1 and
            // 90%60 = 30, giving +0130. A 3-digit offset is at most 999 minutes, or 16 hours, so
            // twoDigitString stays in range.
            String timeZone = sign + twoDigitString(gmtOffsetMinutes / 60) + twoDigitString(gmtOffsetMinutes % 60);
            return CIM_DATE_FORMAT.get().parse(gmtTime + milliSec + timeZone);
        }
        catch (Exception e) {
            String message = "Failed to parse date string: " + cimdate;
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message, e);
        }
    }

    /**
     * @param num
     *            in the range [0, 99]
     * @return two character representation of the number, ie. 1 -> "01"
     */
    private static String twoDigitString(int num) {
        // Out-of-range values are rejected rather than padded; in parseCIMDate this
        // NumberFormatException is caught by the general handler.
        if (num < 0 || num > 99) {
            throw new NumberFormatException("Invalid value: " + num);
        }
        if (num <= 9) {
            return "0" + num;
        }
        else {
            return Integer.toString(num);
        }
    }
    
    /*
     *  Helper methods for parsing the CIM Instances
     */
    public static Date extractDateProperty(CIMInstance cimInstance, String propertyName) throws DataSourceErrorException {
        // A missing property and a property with a null value both lead to the same exception
        // below. A present value is turned into text with toString before parsing.
        CIMProperty statisticsTime = cimInstance.getProperty(propertyName);
        if (statisticsTime != null && statisticsTime.getValue() != null) {
            String time = statisticsTime.getValue().toString();
            return parseCIMDate(time);
        }

        throw new DataSourceErrorException(
                DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
                "Failed to retrieve " + propertyName + ".  Please contact HPE 3PAR",
                null);
    }
    
    public static long extractLongProperty(CIMInstance cimInstance, String propertyName) throws DataSourceErrorException {
        // Absence throws, while a null or non-numeric value returns UNDEFINED. Any Number is
        // converted with longValue.
        CIMProperty property = cimInstance.getProperty(propertyName);
        if (property == null) {
            // extractLongPropertyOrUndefined matches on this exact message prefix, so changing the
            // text breaks its fallback.
            String message = "Failed to retrieve property " + propertyName;
            throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, message, message);
        }
        if (property.getValue() != null) {
            Object value = property.getValue();
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
        }
        return UNDEFINED;
    }
    
    private static long extractLongPropertyOrUndefined(CIMInstance cimInstance, String propertyName) throws DataSourceErrorException {
        try{
            return extractLongProperty(cimInstance, propertyName);
        }catch(DataSourceErrorException dse){
            // Only the missing-property error from extractLongProperty becomes UNDEFINED,
            // recognised by its error type plus message prefix; any other error is rethrown.
            if(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE==dse.getType() && dse.getMessage().startsWith("Failed to retrieve property ")){
                return UNDEFINED;
            }else{
                throw dse;
            }
        }
    }    
}
