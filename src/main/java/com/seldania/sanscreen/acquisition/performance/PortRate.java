package com.seldania.sanscreen.acquisition.performance;

import com.seldania.sanscreen.acquisition.performance.math.ByteUnit;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Available port rates.
 */
public enum PortRate {
    /**
     * For FC_1G through FC_8G the data rate is the line rate divided by 10. For example,
     * 1,062,500,000 baud gives 106,250,000 bytes per second. The speed value is a nominal label,
     * not the line rate.
     */
    FC_1G(Tech.FIBRE_CHANNEL, 1000, 1_062_500_000L, 106_250_000L),
    FC_2G(Tech.FIBRE_CHANNEL, 2000, 2_125_000_000L, 212_500_000L),
    FC_4G(Tech.FIBRE_CHANNEL, 4000, 4_250_000_000L, 425_000_000L),
    FC_8G(Tech.FIBRE_CHANNEL, 8000, 8_500_000_000L, 850_000_000L),
    /**
     * From FC_16G up, the data rate is the line rate times 64/66, divided by 8. For example,
     * 14,025,000,000 × 64 / 66 / 8 = 1,700,000,000 bytes per second.
     */
    FC_16G(Tech.FIBRE_CHANNEL, 16_000, 14_025_000_000L, 1_700_000_000L),
    FC_32G(Tech.FIBRE_CHANNEL, 32_000, 28_050_000_000L, 3_400_000_000L),
    FC_64G(Tech.FIBRE_CHANNEL, 64_000, 56_100_000_000L, 6_800_000_000L),
    FC_128G(Tech.FIBRE_CHANNEL, 128_000, 112_200_000_000L, 13_600_000_000L),
    FC_256G(Tech.FIBRE_CHANNEL, 256_000, 224_400_000_000L, 27_200_000_000L),
    /**
     * Ethernet data rates are the speed in bits divided by 8. For example, 10,000 Mbit/s gives
     * 1,250,000,000 bytes per second.
     */
    ETHERNET_10M(Tech.ETHERNET, 10, 10_000_000L, 1_250_000L),
    ETHERNET_100M(Tech.ETHERNET, 100, 100_000_000L, 12_500_000L),
    ETHERNET_1G(Tech.ETHERNET, 1_000, 1_000_000_000L, 125_000_000L),
    ETHERNET_10G(Tech.ETHERNET, 10_000, 10_000_000_000L, 1_250_000_000L),
    ETHERNET_40G(Tech.ETHERNET, 40_000, 40_000_000_000L, 5_000_000_000L),
    ETHERNET_100G(Tech.ETHERNET, 100_000, 100_000_000_000L, 12_500_000_000L);

    /**
     * Comparator that compare by speed in Mega Bits.
     */
    public static final Comparator<PortRate> SPEED_COMPARATOR =
            (obj1, obj2) -> Integer.compare(obj1.getSpeedMegaBitsPs(), obj2.getSpeedMegaBitsPs());

    /**
     * Transport technologies.
     */
    public enum Tech {
        /** Fibre Channel. */
        FIBRE_CHANNEL,
        /** Ethernet. */
        ETHERNET
    }

    private final Tech tech;
    private final int speedMegaBitsPs;
    private final long lineRateBaud;
    private final long dataRateBytesPs;

    private PortRate(final Tech tech,
                     final int speedMegaBitsPs,
                     final long lineRateBaud,
                     final long dataRateBytesPs) {
        this.tech = tech;
        this.speedMegaBitsPs = speedMegaBitsPs;
        this.lineRateBaud = lineRateBaud;
        this.dataRateBytesPs = dataRateBytesPs;
    }

    /**
     * Finds a port rate from given technology and speed.
     *
     * @param speedMegaBitsPs the speed in mega bits per second
     */
    public static PortRate valueOf(final Tech tech, final int speedMegaBitsPs) {
        // A null tech or a speed of zero or less returns null without searching. A speed with no
        // entry for that tech also returns null.
        if (tech != null && speedMegaBitsPs > 0) {
            for (PortRate val : values()) {
                if (tech == val.tech &&
                        speedMegaBitsPs == val.speedMegaBitsPs) {
                    return val;
                }
            }
        }
        return null;
    }

    /**
     * Finds a port rate from speed.
     *
     * @param speedMegaBitsPs the speed in mega bits per second
     */
    public static PortRate valueOf(final int speedMegaBitsPs) {
        PortRate result = null;

        if (speedMegaBitsPs > 0) {
            for (PortRate val : values()) {
                if (speedMegaBitsPs == val.speedMegaBitsPs) {
                    // FC_1G and ETHERNET_1G both have speed 1000, so valueOf(1000) returns null. A
                    // speed matched by more than one constant counts as no match.
                    if (result != null) {
                        return null;
                    }

                    result = val;
                }
            }
        }

        return result;
    }

    /**
     * Finds a port rate from given data rate.
     *
     * @param dataRateBytesPs the data rate in data bytes per second
     */
    public static PortRate valueOfByRate(final long dataRateBytesPs) {
        // The data rates of all constants are distinct, so at most one matches. Unknown, zero or
        // negative rates return null.
        for (PortRate val : values()) {
            if (dataRateBytesPs == val.dataRateBytesPs) {
                return val;
            }
        }
        return null;
    }

    /**
     * Gets the technology.
     *
     * @return the technology.
     */
    public Tech getTech() {
        return tech;
    }

    /**
     * Gets the speed in Mega Bits per second.
     *
     * @return the speed in Mega Bits per second.
     */
    public int getSpeedMegaBitsPs() {
        return speedMegaBitsPs;
    }

    /**
     * Gets the speed in Giga Bits per second.
     *
     * @return the speed in Giga Bits per second.
     */
    public int getSpeedGigaBitsPs() {
        // Integer division truncates, so ETHERNET_10M and ETHERNET_100M both report 0.
        return speedMegaBitsPs / 1000;
    }

    /**
     * Gets the line rate in baud.
     *
     * @return the line rate in baud
     */
    public long getLineRateBaud() {
        return lineRateBaud;
    }

    /**
     * Gets the throughput in data bytes per second.
     *
     * @return the throughput in data bytes per second
     */
    public long getDataRateBytesPs() {
        return dataRateBytesPs;
    }

    /**
     * Gets the throughput in MiB per second.
     *
     * @return the throughput in MiB per second
     */
    public double getDataRateMebiBytesPs() { // MiB
        return ByteUnit.MB_1024.convert(
                Numeric.valueOf(dataRateBytesPs),
                ByteUnit.BYTES).doubleValue();
    }

    /**
     * Gets the port rates for a specified technology.
     *
     * @param tech the technology
     * @return the port rates
     */
    public static List<PortRate> getPortRates(final Tech tech) {
        // A new list is built on each call, in declaration order, so callers may modify it. A null
        // tech yields an empty list.
        List<PortRate> portRates = new ArrayList<PortRate>();

        for (PortRate val : values()) {
            if (val.getTech() == tech) {
                portRates.add(val);
            }
        }

        return portRates;
    }
}
