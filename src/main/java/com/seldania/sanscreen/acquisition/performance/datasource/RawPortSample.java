/*
 * Holds one raw counter snapshot for a single port, keyed by the port WWN. Each counter is stored
 * in the inherited Sample value store under a named BigInteger measurement. Setters write
 * cumulative counters as read from the device, and getters read them back. RawPortSampleTransform
 * later diffs two such snapshots to derive rates and error deltas. The port's nominal data rate
 * travels with the sample so that utilization can be computed, and isValid decides whether a
 * snapshot is usable by checking its RX/TX byte counters.
 */
package com.seldania.sanscreen.acquisition.performance.datasource;

import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.samples.Sample;
import com.seldania.sanscreen.acquisition.performance.samples.type.BigIntegerMeasurement;

import java.math.BigInteger;

import org.apache.log4j.Logger;

public abstract class RawPortSample extends Sample {

	private static final Logger logger = Logger.getLogger(RawPortSample.class);

	/**
	 * Measurement keys shared by the samples and the transform; each string is the name stored in
	 * the value map and passed to the counter diffs.
	 */
	public static final BigIntegerMeasurement RX_BYTES = new BigIntegerMeasurement("rx_bytes");
	public static final BigIntegerMeasurement TX_BYTES = new BigIntegerMeasurement("tx_bytes");
	public static final BigIntegerMeasurement RX_FRAMES = new BigIntegerMeasurement("rx_frames");
	public static final BigIntegerMeasurement TX_FRAMES = new BigIntegerMeasurement("tx_frames");

	public static final BigIntegerMeasurement RX_LINK_RESET_COUNT = new BigIntegerMeasurement("rx_link_reset_count");
	public static final BigIntegerMeasurement TX_LINK_RESET_COUNT = new BigIntegerMeasurement("tx_link_reset_count");
	public static final BigIntegerMeasurement LINK_FAILURE_COUNT = new BigIntegerMeasurement("link_failure_count");
	public static final BigIntegerMeasurement CLASS3_DISCARD_COUNT = new BigIntegerMeasurement("class3_discard_count");
	public static final BigIntegerMeasurement SIGNAL_LOSS_COUNT = new BigIntegerMeasurement("signal_loss_count");
	public static final BigIntegerMeasurement SYNC_LOSS_COUNT = new BigIntegerMeasurement("sync_loss_count");

	public static final BigIntegerMeasurement FRAME_TOO_LONG_COUNT = new BigIntegerMeasurement("frame_too_long_count");
	public static final BigIntegerMeasurement FRAME_TOO_SHORT_COUNT = new BigIntegerMeasurement("frame_too_short_count");
	public static final BigIntegerMeasurement CRC_ERROR_COUNT = new BigIntegerMeasurement("crc_error_count");

	/**
	 * Stored under the name error_count rather than other_error_count, so anything that looks this
	 * counter up by name must use that string.
	 */
	public static final BigIntegerMeasurement OTHER_ERROR_COUNT = new BigIntegerMeasurement("error_count");
	public static final BigIntegerMeasurement RX_ZERO_BB_CREDIT = new BigIntegerMeasurement("rx_zero_bb_credit");
	public static final BigIntegerMeasurement TX_ZERO_BB_CREDIT = new BigIntegerMeasurement("tx_zero_bb_credit");
	public static final BigIntegerMeasurement TX_TIMEOUT_DISCARDS = new BigIntegerMeasurement("tx_timeout_discards");

	/**
	 * Nominal port data rate in MiB per second, used as the 100 percent reference for utilization;
	 * a non-positive value makes utilization undefined.
	 */
	private final Double dataRateMibPs;

	/**
	 * The WWN becomes the Sample key, which getPortWWN reads back.
	 */
	public RawPortSample(String portWWN, Double dataRateMibPs) {
		super(portWWN);
		this.dataRateMibPs = dataRateMibPs;
	}

	/**
	 * Only the byte counters are checked: a sample that is missing either one or holds a negative
	 * value is rejected, while other counters may be absent. For example, rx 500 with tx null
	 * returns false.
	 */
	public boolean isValid() {
		BigInteger rx = getRxBytes();
		BigInteger tx = getTxBytes();
		if (PerformanceUtils.hasAnyUndefinedOrNegative(rx, tx)) {
			// Guarding with isDebugEnabled avoids building the message string when debug logging
			// is off.
			if (logger.isDebugEnabled()) {
				logger.debug(PackageContext.getLogPrefix() + " - Invalid sample found for Port WWN: [" + getPortWWN()
						+ "] - due to negative or null RX/TX bytes");
			}
			return false;
		}
		return true;
	}

	public String getPortWWN() {
		return getKey();
	}

	/**
	 * Read by calculateUtilization from the current sample only, so if the rate changes between
	 * two samples, the newer value is used.
	 */
	public Double getDataRateMibPs() {
		return dataRateMibPs;
	}

	/**
	 * Setters store cumulative device counters, not per-interval deltas; the transform computes
	 * the deltas by comparing two samples.
	 */
	public void setRxFrames(BigInteger rxFrames) {
		setValue(RX_FRAMES, rxFrames);
	}

	public void setTxFrames(BigInteger txFrames) {
		setValue(TX_FRAMES, txFrames);
	}

	public void setSignalLossCount(BigInteger signalLossCount) {
		setValue(SIGNAL_LOSS_COUNT, signalLossCount);
	}

	public void setSyncLossCount(BigInteger syncLossCount) {
		setValue(SYNC_LOSS_COUNT, syncLossCount);
	}

	public BigInteger getCrcErrorCount() {
		return getValue(CRC_ERROR_COUNT);
	}

	public void setCrcErrorCount(BigInteger crcErrorCount) {
		setValue(CRC_ERROR_COUNT, crcErrorCount);
	}

	public BigInteger getFramesCountTooLong() {
		return getValue(FRAME_TOO_LONG_COUNT);
	}

	public void setFramesCountTooLong(BigInteger framesCountTooLong) {
		setValue(FRAME_TOO_LONG_COUNT, framesCountTooLong);
	}

	public BigInteger getFramesCountTooShort() {
		return getValue(FRAME_TOO_SHORT_COUNT);
	}

	public void setFramesCountTooShort(BigInteger framesCountTooShort) {
		setValue(FRAME_TOO_SHORT_COUNT, framesCountTooShort);
	}

	public BigInteger getClass3Discard() {
		return getValue(CLASS3_DISCARD_COUNT);
	}

	public void setClass3Discard(BigInteger class3Discard) {
		setValue(CLASS3_DISCARD_COUNT, class3Discard);
	}

	/**
	 * RX and TX bytes feed isValid and, in the transform, utilization, data rate and average frame
	 * size.
	 */
	public BigInteger getRxBytes() {
		return getValue(RX_BYTES);
	}

	public void setRxBytes(BigInteger rx) {
		setValue(RX_BYTES, rx);
	}

	public BigInteger getTxBytes() {
		return getValue(TX_BYTES);
	}

	public void setTxBytes(BigInteger tx) {
		setValue(TX_BYTES, tx);
	}

	public void setOtherErrorCount(BigInteger otherErrorCount) {
		setValue(OTHER_ERROR_COUNT, otherErrorCount);
	}

	public BigInteger getOtherErrorCount() {
		return getValue(OTHER_ERROR_COUNT);
	}

	public void setTxLinkResetCount(BigInteger linkResets) {
		setValue(TX_LINK_RESET_COUNT, linkResets);
	}

	public BigInteger getTxLinkResetCount() {
		return getValue(TX_LINK_RESET_COUNT);
	}

	public void setRxLinkResetCount(BigInteger linkResets) {
		setValue(RX_LINK_RESET_COUNT, linkResets);
	}

	public BigInteger getRxLinkResetCount() {
		return getValue(RX_LINK_RESET_COUNT);
	}

	public void setRxZeroBbCredit(BigInteger zeroBbCredit) {
		setValue(RX_ZERO_BB_CREDIT, zeroBbCredit);
	}

	public BigInteger getRxZeroBbCredit() {
		return getValue(RX_ZERO_BB_CREDIT);
	}

	public void setTxZeroBbCredit(BigInteger zeroBbCredit) {
		setValue(TX_ZERO_BB_CREDIT, zeroBbCredit);
	}

	public BigInteger getTxZeroBbCredit() {
		return getValue(TX_ZERO_BB_CREDIT);
	}

	public void setTxTimeoutDiscards(BigInteger timeoutDiscards) {
		setValue(TX_TIMEOUT_DISCARDS, timeoutDiscards);
	}

	public BigInteger getTxTimeoutDiscards() {
		return getValue(TX_TIMEOUT_DISCARDS);
	}
}
