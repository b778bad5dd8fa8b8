/*
 * Turns two successive raw Cisco port samples into a derived server port sample. The base class
 * derivation runs first, and then the transmit zero buffer-credit counter difference is converted
 * from 100 ms units to milliseconds and capped at the interval length.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco;

import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.datasource.RawPortSampleTransform;

/**
 * Transforms Cisco SNMP RawPortSample to ServerPortSample
 */
public class CiscoRawPortSampleTransform
        extends
            RawPortSampleTransform<CiscoRawPortSample, CiscoServerPortSample> {

    /**
     * If the counter difference is null, the derived value is left unset. For example, a
     * difference of 3 over dtMs 500 gives 300 ms, while a difference of 7 gives 700 ms, which is
     * capped to 500 because the wait cannot exceed the interval.
     */
    @Override
    protected void derive(CiscoRawPortSample currentSample,
                          CiscoRawPortSample previousSample,
                          CiscoServerPortSample derivedSample,
                          long dtMs) {
        super.derive(currentSample,
                     previousSample,
                     derivedSample,
                     dtMs);
        Long txZeroBbCredit100ms =
                PerformanceUtils.diffCountersAsLong(CiscoRawPortSample.TX_ZERO_BB_CREDIT_100_MS,
                                                    currentSample,
                                                    previousSample);
        if (txZeroBbCredit100ms != null) {
            // We need to convert this counter to Ms
            double txZeroBbCreditMs = 100.0 * txZeroBbCredit100ms.longValue();

            // we cannot have TX_ZERO_BB_CREDIT > 'dt' so lower it if needed
            if (txZeroBbCreditMs > dtMs) {
                txZeroBbCreditMs = dtMs;
            }

            derivedSample.setTxZeroBbCreditMs(txZeroBbCreditMs);
        }
    }

}
