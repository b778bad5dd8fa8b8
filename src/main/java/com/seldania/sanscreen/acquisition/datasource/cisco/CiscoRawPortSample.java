package com.seldania.sanscreen.acquisition.datasource.cisco;

import com.seldania.sanscreen.acquisition.performance.datasource.RawPortSample;
import com.seldania.sanscreen.acquisition.performance.samples.type.BigIntegerMeasurement;

import java.math.BigInteger;

/**
 * Raw port sample that adds the transmit zero buffer-to-buffer credit counter, counted in units of
 * 100 ms.
 */
public class CiscoRawPortSample
        extends
            RawPortSample {
    /**
     * The TX_ZERO_BB_CREDIT is the time in X * 100ms during which the port is waiting to transmit but not
     * having sufficient credit to do so.
     */
    public static final BigIntegerMeasurement TX_ZERO_BB_CREDIT_100_MS =
            new BigIntegerMeasurement("tx_zero_bb_credit_100_ms");

    /**
     * Constructor.
     * 
     * @param portWWN the port WWN
     * @param portSpeed the port speed
     */
    public CiscoRawPortSample(String portWWN,
                              double portSpeed) {
        super(portWWN,
              portSpeed);
    }

    /**
     * Holds the cumulative counter. CiscoRawPortSampleTransform turns the difference between two
     * samples into milliseconds.
     */
    public void setTxZeroBbCredit100ms(BigInteger value) {
        this.setValue(TX_ZERO_BB_CREDIT_100_MS,
                      value);
    }

    public BigInteger getTxZeroBbCredit100ms() {
        return this.getValue(TX_ZERO_BB_CREDIT_100_MS);
    }
}
