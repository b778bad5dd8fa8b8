/*
 * Raw per-port counters from one Brocade poll, adding four BigInteger measurements keyed by name
 * to the generic port sample. The accessors only wrap setValue and getValue; the bad-EOF CRC
 * counter has none and is read directly by BrocadeRawPortSampleTransform.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade_snmp;

import com.seldania.sanscreen.acquisition.performance.datasource.RawPortSample;
import com.seldania.sanscreen.acquisition.performance.samples.type.BigIntegerMeasurement;

import java.math.BigInteger;

public class BrocadeRawPortSample extends RawPortSample {

	/**
	 * Counts 2.5-microsecond units; the transform converts the difference between polls to
	 * milliseconds.
	 */
	public static final BigIntegerMeasurement TX_ZERO_BB_CREDIT_2_5_MICROS = new BigIntegerMeasurement( "tx_zero_bb_credit_2_5_micros" );

	public static final BigIntegerMeasurement ENC_IN_ERROR = new BigIntegerMeasurement( "swFCPortRxEncInFrs" );

	public static final BigIntegerMeasurement ENC_OUT_ERROR = new BigIntegerMeasurement( "swFCPortRxEncOutFrs" );

	/**
	 * Folded into the CRC error count by the transform before the base derivation.
	 */
	public static final BigIntegerMeasurement CRC_WITH_BAD_EOF = new BigIntegerMeasurement( "swConnUnitCRCWithBadEOF" );


	public BrocadeRawPortSample( final String portWWN, final Double portSpeedMB ) {
		super( portWWN, portSpeedMB );
	}

	public void setTxZeroBbCredit2_5_Micros( final BigInteger value ) {
		setValue( TX_ZERO_BB_CREDIT_2_5_MICROS, value );
	}

	public BigInteger getTxZeroBbCredit2_5_Micros() {
		return getValue( TX_ZERO_BB_CREDIT_2_5_MICROS );
	}

	public BigInteger getEncordingInsideError(){
		return getValue( ENC_IN_ERROR );
	}

	public void setEncordingInsideError( final BigInteger value ) {
		setValue( ENC_IN_ERROR, value );
	}

	public BigInteger getEncordingOutsideError(){
		return getValue( ENC_OUT_ERROR );
	}

	public void setEncordingOutsideError( final BigInteger value ) {
		setValue( ENC_OUT_ERROR, value );
	}

}
