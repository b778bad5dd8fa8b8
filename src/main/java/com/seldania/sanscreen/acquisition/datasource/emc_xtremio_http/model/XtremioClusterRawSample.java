/*
 * Holds one raw performance sample of a cluster as measurements keyed by named NumericMeasurement
 * constants, with a typed getter and setter pair for each of the seven measurements.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.samples.type.NumericMeasurement;

public class XtremioClusterRawSample extends XtremioRawSample
{
    /**
     * The strings are the measurement keys; because all samples share these static instances, each
     * reads and writes the same keys, and a getter and its setter must name the same constant.
     */
    public static final NumericMeasurement RD_BW_KBPS = new NumericMeasurement("rd-bw-kbps");
    public static final NumericMeasurement WR_BW_KBPS = new NumericMeasurement("wr-bw-kbps");
    public static final NumericMeasurement RD_LATENCY_US = new NumericMeasurement("rd-latency-us");
    public static final NumericMeasurement WR_LATENCY_US = new NumericMeasurement("wr-latency-us");
    public static final NumericMeasurement RD_IOPS = new NumericMeasurement("rd-iops");
    public static final NumericMeasurement WR_IOPS = new NumericMeasurement("wr-iops");
    public static final NumericMeasurement UNALIGNED_IOPS = new NumericMeasurement("unaligned-iops");
    
    /**
     * Passes the cluster name unchanged to the raw sample base.
     */
    public XtremioClusterRawSample(final String cluster)
    {
        super(cluster);
    }
    
    /**
     * Getters go through getValueOrDefault and setters through setValue, so the base class decides
     * what an unset measurement returns.
     */
    public Numeric getRdBwKbps()
    {
        return getValueOrDefault(RD_BW_KBPS);
    }
    
    public void setRdBwKbps(final Numeric value)
    {
        setValue(RD_BW_KBPS, value);
    }
    
    public Numeric getWrBwKbps()
    {
        return getValueOrDefault(WR_BW_KBPS);
    }
    
    public void setWrBwKbps(final Numeric value)
    {
        setValue(WR_BW_KBPS, value);
    }
    
    public Numeric getRdLatencyUs()
    {
        return getValueOrDefault(RD_LATENCY_US);
    }
    
    public void setRdLatencyUs(final Numeric value)
    {
        setValue(RD_LATENCY_US, value);
    }
    
    public Numeric getWrLatencyUs()
    {
        return getValueOrDefault(WR_LATENCY_US);
    }
    
    public void setWrLatencyUs(final Numeric value)
    {
        setValue(WR_LATENCY_US, value);
    }
    
    public Numeric getRdIops()
    {
        return getValueOrDefault(RD_IOPS);
    }
    
    public void setRdIops(final Numeric value)
    {
        setValue(RD_IOPS, value);
    }
    
    public Numeric getWrIops()
    {
        return getValueOrDefault(WR_IOPS);
    }
    
    public void setWrIops(final Numeric value)
    {
        setValue(WR_IOPS, value);
    }
    
    /**
     * Unaligned IOPS is kept as its own measurement, separate from the read and write counts.
     */
    public Numeric getUnalignedIops()
    {
        return getValueOrDefault(UNALIGNED_IOPS);
    }
    
    public void setUnalignedIops(final Numeric value)
    {
        setValue(UNALIGNED_IOPS, value);
    }
    
}
