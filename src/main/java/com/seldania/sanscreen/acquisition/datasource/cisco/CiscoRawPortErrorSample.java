/*
 * Holds one Fibre Channel port's SNMP error counters as long measurements keyed by port WWN. The
 * counter definitions are the static LongMeasurement fields, and MEASUREMENT_TYPES is built from
 * this class by ReflectionUtils. That set's iteration order drives the constructor,
 * getCounterNames, sumPositive and toString alike. Each counter's value is read from the SNMP
 * record under the measurement's name.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco;

import com.seldania.sanscreen.acquisition.performance.samples.Sample;
import com.seldania.sanscreen.acquisition.performance.samples.type.LongMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.utils.ReflectionUtils;
import com.seldania.sanscreen.acquisition.snmp.SnmpRecord;
import com.seldania.sanscreen.acquisition.snmp.SnmpUtils;

import java.math.BigInteger;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class CiscoRawPortErrorSample
        extends
            Sample {
    /**
     * Each measurement name doubles as the record key the constructor reads from the SNMP record.
     */
    public static final LongMeasurement fcIfPrimSeqProtoErrors =
            new LongMeasurement("fcIfPrimSeqProtoErrors", 0l);
    public static final LongMeasurement fcIfDelimiterErrors =
            new LongMeasurement("fcIfDelimiterErrors", 0l);
    public static final LongMeasurement fcIfAddressIdErrors =
            new LongMeasurement("fcIfAddressIdErrors", 0l);
    public static final LongMeasurement fcIf8b10bDisparityErrors =
            new LongMeasurement("fcIf8b10bDisparityErrors", 0l);
    public static final LongMeasurement fcIfFramesDiscard =
            new LongMeasurement("fcIfFramesDiscard", 0l);
    public static final LongMeasurement fcIfELPFailures =
            new LongMeasurement("fcIfELPFailures", 0l);
    public static final LongMeasurement fcIfEISLFramesDiscard =
            new LongMeasurement("fcIfEISLFramesDiscard", 0l);
    public static final LongMeasurement fcIfFramingErrorFrames =
            new LongMeasurement("fcIfFramingErrorFrames", 0l);

    /**
     * Wrapped unmodifiable, with a LinkedHashSet keeping the extraction order, so that name arrays
     * and toString output list the counters in the same order.
     */
    public static final Set<LongMeasurement> MEASUREMENT_TYPES =
            Collections.unmodifiableSet(new LinkedHashSet<LongMeasurement>(ReflectionUtils.extractPublicStaticFields(CiscoRawPortErrorSample.class,
                                                                                                                     LongMeasurement.class,
                                                                                                                     true)));

    /**
     * Constructor.
     * 
     * @param portWwn the port
     * @param record the SNMP record holding the counters
     */
    public CiscoRawPortErrorSample(String portWwn,
                                   SnmpRecord record) {
        // The sample key is the port WWN; each counter's string from the record is converted to a
        // long by SnmpUtils.
        super(portWwn);
        for (LongMeasurement measurementType : MEASUREMENT_TYPES) {
            this.setValue(measurementType,
                          SnmpUtils.translateStringToLong(record.getRecord(measurementType.getName())));
        }
    }

    /**
     * Returns the names in MEASUREMENT_TYPES order, in an array sized to that set.
     */
    public static String[] getCounterNames() {
        String names[] = new String[MEASUREMENT_TYPES.size()];
        int index = 0;
        for (LongMeasurement measurementType : MEASUREMENT_TYPES) {
            names[index++] = measurementType.getName();
        }
        return names;
    }

    /**
     * Sum up all positive values
     * 
     * @return the sum
     */
    public BigInteger sumPositive() {
        // BigInteger keeps the total from overflowing when several counters are near
        // Long.MAX_VALUE. Null, zero and negative values are skipped, so the values 5, -1, null
        // and 3 sum to 8.
        BigInteger sum = BigInteger.ZERO;
        for (LongMeasurement measurementType : MEASUREMENT_TYPES) {
            Long value = this.getValue(measurementType);
            if (value != null && value > 0L) {
                sum = sum.add(BigInteger.valueOf(value));
            }
        }

        return sum;
    }

    /**
     * Produces "Port WWN: key" followed by "(name:value)" for each counter, separated by three
     * spaces; a missing value prints as null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        String separator = "   ";
        sb.append("Port WWN: ").append(this.getKey()).append(separator);
        for (LongMeasurement measurementType : MEASUREMENT_TYPES) {
            sb.append('(').append(measurementType.getName()).append(':'); //$NON-NLS-1$
            sb.append(this.getValue(measurementType)).append(')').append(separator);
        }

        return sb.toString();
    }

}
