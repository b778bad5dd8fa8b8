/*
 * Holds one performance sample for a storage virtual machine on a server: read, write and total
 * latency, throughput, IOPS and IO density, plus total and used capacity, each read and written
 * through the inherited getValue and setValue. A used capacity in bytes is kept apart as a Numeric
 * field and only feeds the IO density calculations. adjust() first derives missing totals and then
 * the IO densities, and checkIntegrity() reports negative or illegal values into the caller's
 * error list.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.type.DoubleMeasurement;

import java.util.List;

public class ServerStorageVirtualMachineSample extends ServerSample {

    private static final long serialVersionUID = 1L;

    /**
     * The same element type that ServerStorageVirtualMachineSampleSet registers for this sample
     * class.
     */
    public static final ElementType ELEMENT_TYPE = ElementType.STORAGE_VIRTUAL_MACHINE;

    public static final DoubleMeasurement READ_RESPONSE_TIME = new DoubleMeasurement("latency.read");
    public static final DoubleMeasurement WRITE_RESPONSE_TIME = new DoubleMeasurement("latency.write");
    public static final DoubleMeasurement TOTAL_RESPONSE_TIME = new DoubleMeasurement("latency.total");

    public static final DoubleMeasurement READ_THROUGHPUT = new DoubleMeasurement("throughput.read");
    public static final DoubleMeasurement WRITE_THROUGHPUT = new DoubleMeasurement("throughput.write");
    public static final DoubleMeasurement TOTAL_THROUGHPUT = new DoubleMeasurement("throughput.total");

    public static final DoubleMeasurement READ_IOPS = new DoubleMeasurement("iops.read");
    public static final DoubleMeasurement WRITE_IOPS = new DoubleMeasurement("iops.write");
    public static final DoubleMeasurement TOTAL_IOPS = new DoubleMeasurement("iops.total");

    /**
     * adjust() never reads these GiB capacities; the IO densities use usedCapacityBytes instead.
     */
    public static final DoubleMeasurement TOTAL_CAPACITY_GIB = new DoubleMeasurement("capacity.total");
    public static final DoubleMeasurement USED_CAPACITY_GIB = new DoubleMeasurement("capacity.used");

    public static final DoubleMeasurement READ_IO_DENSITY = new DoubleMeasurement("ioDensity.read");
    public static final DoubleMeasurement WRITE_IO_DENSITY = new DoubleMeasurement("ioDensity.write");
    public static final DoubleMeasurement TOTAL_IO_DENSITY = new DoubleMeasurement("ioDensity.total");

    /**
     * Held outside the measurement store, so it is set only through its own setter and not through
     * setValue. It stays Numeric.UNDEFINED until setUsedCapacityBytes is called, and it must be
     * set before adjust() for a capacity to reach the density calculations.
     */
    private Numeric usedCapacityBytes = Numeric.UNDEFINED;

    /**
     * Only forwards the id; usedCapacityBytes starts as Numeric.UNDEFINED.
     */
    public ServerStorageVirtualMachineSample(final String id) {
        super(id);
    }

    /**
     * Each getter and setter goes straight to getValue or setValue for its own measurement.
     */
    public Double getReadResponseTime() {
        return getValue(READ_RESPONSE_TIME);
    }

    public void setReadResponseTime(final Double value) {
        setValue(READ_RESPONSE_TIME, value);
    }

    public Double getWriteResponseTime() {
        return getValue(WRITE_RESPONSE_TIME);
    }

    public void setWriteResponseTime(final Double value) {
        setValue(WRITE_RESPONSE_TIME, value);
    }

    public Double getTotalResponseTime() {
        return getValue(TOTAL_RESPONSE_TIME);
    }

    public void setTotalResponseTime(final Double value) {
        setValue(TOTAL_RESPONSE_TIME, value);
    }

    public Double getReadThroughput() {
        return getValue(READ_THROUGHPUT);
    }

    public void setReadThroughput(final Double value) {
        setValue(READ_THROUGHPUT, value);
    }

    public Double getWriteThroughput() {
        return getValue(WRITE_THROUGHPUT);
    }

    public void setWriteThroughput(final Double value) {
        setValue(WRITE_THROUGHPUT, value);
    }

    public Double getTotalThroughput() {
        return getValue(TOTAL_THROUGHPUT);
    }

    public void setTotalThroughput(final Double totalThroughput) {
        setValue(TOTAL_THROUGHPUT, totalThroughput);
    }

    public Double getReadIops() {
        return getValue(READ_IOPS);
    }

    public void setReadIops(final Double value) {
        setValue(READ_IOPS, value);
    }

    public Double getWriteIops() {
        return getValue(WRITE_IOPS);
    }

    public void setWriteIops(final Double value) {
        setValue(WRITE_IOPS, value);
    }

    public Double getTotalIops() {
        return getValue(TOTAL_IOPS);
    }

    /**
     * adjust() also calls this with the read-plus-write sum when total IOPS is undefined.
     */
    public void setTotalIops(final Double totalIops) {
        setValue(TOTAL_IOPS, totalIops);
    }

    public Double getTotalCapacityGib() {
        return getValue(TOTAL_CAPACITY_GIB);
    }

    public void setTotalCapacityGib(final Double value) {
        setValue(TOTAL_CAPACITY_GIB, value);
    }

    public Double getUsedCapacityGib() {
        return getValue(USED_CAPACITY_GIB);
    }

    public void setUsedCapacityGib(final Double value) {
        setValue(USED_CAPACITY_GIB, value);
    }

    public Double getReadIoDensity() {
        return getValue(READ_IO_DENSITY);
    }

    public void setReadIoDensity(final Double value) {
        setValue(READ_IO_DENSITY, value);
    }

    public Double getWriteIoDensity() {
        return getValue(WRITE_IO_DENSITY);
    }

    public void setWriteIoDensity(final Double value) {
        setValue(WRITE_IO_DENSITY, value);
    }

    public Double getTotalIoDensity() {
        return getValue(TOTAL_IO_DENSITY);
    }

    public void setTotalIoDensity(final Double value) {
        setValue(TOTAL_IO_DENSITY, value);
    }

    // Used capacity that adjust() divides the IOPS values by to derive IO densities
    public void setUsedCapacityBytes(final Numeric usedCapacityBytes) {
        this.usedCapacityBytes = usedCapacityBytes;
    }

    /**
     * Each step writes only a value that is still undefined. Order matters here: total IOPS is
     * derived before TOTAL_IO_DENSITY, whose calculation reads getTotalIops(), so a total built
     * from read and write in this same call is the one the total density uses.
     */
    @Override
    public void adjust() {
        if(isUndefined(TOTAL_IOPS)) {
            setTotalIops(sum(READ_IOPS, WRITE_IOPS));
        }

        if(isUndefined(TOTAL_THROUGHPUT)) {
            setTotalThroughput(sum(READ_THROUGHPUT, WRITE_THROUGHPUT));
        }

        // The latency pair and the IOPS pair are passed in the same read-then-write order, so each
        // latency is matched with its own IOPS.
        if(isUndefined(TOTAL_RESPONSE_TIME)) {
            setTotalResponseTime(PerformanceUtils.weightedAverage(
                    getValues(READ_RESPONSE_TIME, WRITE_RESPONSE_TIME),
                    getValues(READ_IOPS, WRITE_IOPS)));
        }

        // Each density passes the matching IOPS value and the same usedCapacityBytes to
        // PerformanceUtils.ioDensity; if setUsedCapacityBytes was never called, that argument is
        // Numeric.UNDEFINED.
        if(isUndefined(READ_IO_DENSITY)) {
            setReadIoDensity(PerformanceUtils.ioDensity(getReadIops(), usedCapacityBytes));
        }

        if(isUndefined(WRITE_IO_DENSITY)) {
            setWriteIoDensity(PerformanceUtils.ioDensity(getWriteIops(), usedCapacityBytes));
        }

        if(isUndefined(TOTAL_IO_DENSITY)) {
            setTotalIoDensity(PerformanceUtils.ioDensity(getTotalIops(), usedCapacityBytes));
        }
    }


    /**
     * Adds one message when any value is negative or illegal; unlike the storage sample, this
     * check covers no percentage ratios.
     */
    @Override
    public void checkIntegrity(final List<String> errors) {
        if (hasAnyNegative() || hasAnyIllegal()) {
            errors.add("Storage Virtual Machine sample has illegal value(s)");
        }
    }

}
