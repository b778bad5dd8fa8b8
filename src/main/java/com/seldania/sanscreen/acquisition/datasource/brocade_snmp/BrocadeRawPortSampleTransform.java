/*
 * Derives per-port values from two successive Brocade raw samples: time without buffer credit,
 * inside and outside encoding errors, and a CRC count that includes bad-EOF frames, then leaves
 * the remaining metrics to the base transform.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade_snmp;

import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.datasource.RawPortSampleTransform;

import java.math.BigInteger;

public class BrocadeRawPortSampleTransform extends RawPortSampleTransform<BrocadeRawPortSample, BrocadeServerPortSample> {

	@Override
	protected void derive( BrocadeRawPortSample currentSample,
	                       BrocadeRawPortSample previousSample,
	                       BrocadeServerPortSample derivedSample,
	                       long dtMs ) {

		// derive TX Zero BB Credit
		final Long txZeroBbCredit2_5_Micros = PerformanceUtils.diffCountersAsLong( BrocadeRawPortSample.TX_ZERO_BB_CREDIT_2_5_MICROS, currentSample, previousSample );
		// When no difference is returned the credit time is left unset.
		if( txZeroBbCredit2_5_Micros != null ) {
			// Each unit is 2.5 microseconds, or 0.0025 ms; for example 400000 units gives 1000 ms.
			double txZeroBbCreditMs = 0.0025 * txZeroBbCredit2_5_Micros;

			// Clamp the zero BB credit time to the measured interval.
			if( txZeroBbCreditMs > dtMs ) {
				// With dtMs 500 and a computed 1000 ms, the stored value is 500.
				txZeroBbCreditMs = dtMs;
			}

			derivedSample.setTxZeroBbCreditMs( txZeroBbCreditMs );
		}

		// derive RX Encoding Errors
		final Long enc_in_error = PerformanceUtils.diffCountersAsLong( BrocadeRawPortSample.ENC_IN_ERROR, currentSample, previousSample );
		// Stored even when null, unlike the credit time above.
		derivedSample.setRxEncodingInsideError( enc_in_error );

		final Long enc_out_error = PerformanceUtils.diffCountersAsLong( BrocadeRawPortSample.ENC_OUT_ERROR, currentSample, previousSample );
		derivedSample.setRxEncodingOutsideError( enc_out_error );


		// add the CRC_WITH_BAD_EOF to the regular crc error before we derive
		final BigInteger crc_with_bad_eof = currentSample.getValue( BrocadeRawPortSample.CRC_WITH_BAD_EOF );
		// Changes the current sample in place and must come before super.derive so the base CRC
		// derivation sees the combined count.
		currentSample.setCrcErrorCount( PerformanceUtils.sumPositive( currentSample.getCrcErrorCount(), crc_with_bad_eof ) );

		super.derive( currentSample, previousSample, derivedSample, dtMs );
	}
}
