/*
 * Turns two consecutive raw port snapshots into one derived server port sample. isCompatible first
 * rejects a pair whose time gap is not positive, whose RX/TX byte delta is undefined, or whose
 * current snapshot fails isValid. derive then diffs each cumulative counter and fills the derived
 * sample with utilization percentages, error deltas, MiB-per-second data rates, frames per second
 * and average frame sizes, finishing with updateErrorTotal. Every derived figure goes through
 * diffCounters.
 */
package com.seldania.sanscreen.acquisition.performance.datasource;

import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.performance.math.ByteUnit;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.math.Numerics;
import com.seldania.sanscreen.acquisition.performance.math.TimeUnit;
import com.seldania.sanscreen.acquisition.performance.samples.server.RawTimedSampleSetTransform;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerPortSample;
import com.seldania.sanscreen.acquisition.performance.samples.type.BigIntegerMeasurement;

import org.apache.log4j.Logger;

public class RawPortSampleTransform<RPS extends RawPortSample, SPS extends ServerPortSample> extends
		RawTimedSampleSetTransform<RPS, SPS> {

	private static final Logger logger = Logger.getLogger(RawPortSampleTransform.class);

	@Override
	protected boolean isCompatible(RPS currentSample, RPS previousSample, long dtMs) {
		// A zero or negative gap, such as two samples with the same timestamp, would make every
		// rate divide by zero or go negative.
		if (dtMs <= 0) {
			if (logger.isDebugEnabled()) {
				logger.debug(PackageContext.getLogPrefix()
						+ " - Incompatible samples due to a time difference between 2 consecutive samples");
			}
			return false;
		}
		// An undefined byte delta, which the log message ties to a counter that went down between
		// samples, makes the pair unusable for rates.
		Numeric rxBytesDelta = diffCounters(RawPortSample.RX_BYTES, currentSample, previousSample);
		Numeric txBytesDelta = diffCounters(RawPortSample.TX_BYTES, currentSample, previousSample);
		if (rxBytesDelta.isUndefined() || txBytesDelta.isUndefined()) {
			if (logger.isDebugEnabled()) {
				logger.debug(PackageContext.getLogPrefix()
						+ " - Incompatible samples, previous RX/TX bytes is bigger than current RX/TX bytes");
			}
			return false;
		}
		// Only the current sample is validated here; the previous one is checked only through the
		// byte deltas.
		return currentSample.isValid();
	}

	@Override
	protected void derive(RPS currentSample, RPS previousSample, SPS derivedSample, long dtMsLong) {
		// Clamps a negative gap to zero so that no rate is computed against negative time.
		Numeric dtMs = Numeric.valueOf(Math.max(0, dtMsLong));

		// Utilization statistics:
		Numeric rxUtilization = calculateUtilization(RawPortSample.RX_BYTES, currentSample, previousSample, dtMs);
		derivedSample.setReceivedUtilization(rxUtilization.toDouble());
		Numeric txUtilization = calculateUtilization(RawPortSample.TX_BYTES, currentSample, previousSample, dtMs);
		derivedSample.setTransmitUtilization(txUtilization.toDouble());
		// Total utilization is the sum of receive and transmit, capped at 100 percent: for
		// example, 70 percent receive plus 60 percent transmit reports 100.
		derivedSample.setTotalUtilization(Numerics.min(Numeric.valueOf(100.0), Numerics.sumDefined(rxUtilization, txUtilization))
				.toDouble());

		// Error statistics:
		Numeric crcDelta = diffCounters(RawPortSample.CRC_ERROR_COUNT, currentSample, previousSample);
		// Each error figure is how much that counter grew over the interval, converted to a long
		// count.
		derivedSample.setCrcError(crcDelta.toLong());
		Numeric syncLossDelta = diffCounters(RawPortSample.SYNC_LOSS_COUNT, currentSample, previousSample);
		derivedSample.setSyncLossDelta(syncLossDelta.toLong());
		Numeric signalLossDelta = diffCounters(RawPortSample.SIGNAL_LOSS_COUNT, currentSample, previousSample);
		derivedSample.setSignalLossDelta(signalLossDelta.toLong());
		Numeric framesCountTooLongDelta = diffCounters(RawPortSample.FRAME_TOO_LONG_COUNT, currentSample, previousSample);
		derivedSample.setFrameTooLong(framesCountTooLongDelta.toLong());
		Numeric framesCountTooShortDelta = diffCounters(RawPortSample.FRAME_TOO_SHORT_COUNT, currentSample, previousSample);
		derivedSample.setFrameTooShort(framesCountTooShortDelta.toLong());
		Numeric class3DiscardDelta = diffCounters(RawPortSample.CLASS3_DISCARD_COUNT, currentSample, previousSample);
		derivedSample.setClass3Discards(class3DiscardDelta.toLong());
		Numeric txLinkResetDelta = diffCounters(RawPortSample.TX_LINK_RESET_COUNT, currentSample, previousSample);
		derivedSample.setLinkResetsTx(txLinkResetDelta.toLong());
		Numeric rxLinkResetsDelta = diffCounters(RawPortSample.RX_LINK_RESET_COUNT, currentSample, previousSample);
		derivedSample.setLinkResetsRx(rxLinkResetsDelta.toLong());
		Numeric txZeroBbCredit = diffCounters(RawPortSample.TX_ZERO_BB_CREDIT, currentSample, previousSample);
		derivedSample.setTxZeroBbCredit(txZeroBbCredit.toLong());
		Numeric rxZeroBbCredit = diffCounters(RawPortSample.RX_ZERO_BB_CREDIT, currentSample, previousSample);
		derivedSample.setRxZeroBbCredit(rxZeroBbCredit.toLong());
		// The total zero BB credit figure adds the TX and RX deltas through sumDefined.
		derivedSample.setTotalZeroBbCredit(Numerics.sumDefined(txZeroBbCredit, rxZeroBbCredit).toLong());
		Numeric txTimeoutDiscards = diffCounters(RawPortSample.TX_TIMEOUT_DISCARDS, currentSample, previousSample);
		derivedSample.setTxTimeoutDiscards(txTimeoutDiscards.toLong());
		Numeric linkFailuresDelta = diffCounters(RawPortSample.LINK_FAILURE_COUNT, currentSample, previousSample);
		derivedSample.setLinkFailures(linkFailuresDelta.toLong());

		// Data rate statistics:
		Numeric txDataRate = calculateByteRateMibPs(RawPortSample.TX_BYTES, currentSample, previousSample, dtMs);
		derivedSample.setTxDataRate(txDataRate.toDouble());
		Numeric rxDataRate = calculateByteRateMibPs(RawPortSample.RX_BYTES, currentSample, previousSample, dtMs);
		derivedSample.setRxDataRate(rxDataRate.toDouble());
		// Total data rate is the TX rate plus the RX rate in MiB per second, and unlike
		// utilization it is not capped.
		derivedSample.setTotalDataRate(Numerics.sumDefined(txDataRate, rxDataRate).toDouble());

		// Frame rate statistics:
		Numeric txFrameRate = calculateCounterRate(RawPortSample.TX_FRAMES, currentSample, previousSample, dtMs);
		derivedSample.setTxFrameRate(txFrameRate.toDouble());
		Numeric rxFrameRate = calculateCounterRate(RawPortSample.RX_FRAMES, currentSample, previousSample, dtMs);
		derivedSample.setRxFrameRate(rxFrameRate.toDouble());
		derivedSample.setTotalFrameRate(Numerics.sumDefined(txFrameRate, rxFrameRate).toDouble());

		// Frame size statistics:
		Numeric txFrameSizeAvg = calculateRatio(RawPortSample.TX_BYTES, RawPortSample.TX_FRAMES, currentSample, previousSample);
		// Average frame size is the byte delta divided by the frame delta for the same direction,
		// converted to a long: for example, 2,048,000 bytes over 1,000 frames gives 2048.
		derivedSample.setTxFrameSizeAvg(txFrameSizeAvg.toLong());
		Numeric rxFrameSizeAvg = calculateRatio(RawPortSample.RX_BYTES, RawPortSample.RX_FRAMES, currentSample, previousSample);
		derivedSample.setRxFrameSizeAvg(rxFrameSizeAvg.toLong());

		// Final steps:
		derivedSample.updateErrorTotal();
	}

	/**
	 * Utilization is the byte rate as a percentage of the current sample's nominal data rate: for
	 * example, 10 MiB/s against 100 MiB/s gives 10.
	 */
	protected Numeric calculateUtilization(BigIntegerMeasurement type, RPS currentSample, RPS previousSample, Numeric dtMs) {
		Numeric dataRateMibPs = Numeric.valueOf(currentSample.getDataRateMibPs());
		// A non-positive nominal rate returns UNDEFINED instead of being used as a divisor.
		if (dataRateMibPs.compareTo(0L) <= 0) {
			return Numeric.UNDEFINED;
		}
		Numeric rateMibPs = calculateByteRateMibPs(type, currentSample, previousSample, dtMs);
		return rateMibPs.percentRatio(dataRateMibPs);
	}

	protected Numeric calculateCounterRate(BigIntegerMeasurement type, RPS currentSample, RPS previousSample, Numeric dtMs) {
		// Frames per second: the counter delta divided by the gap, which is given in milliseconds.
		return Numerics.ratePs(diffCounters(type, currentSample, previousSample), dtMs, TimeUnit.MILLISECONDS);
	}

	protected Numeric calculateByteRateMibPs(BigIntegerMeasurement type, RPS currentSample, RPS previousSample, Numeric dtMs) {
		Numeric deltaBytes = diffCounters(type, currentSample, previousSample);
		// Converts the byte delta to MiB (1024 x 1024 bytes) before dividing by time: for example,
		// 104,857,600 bytes over 10,000 ms is 100 MiB in 10 s, which gives 10 MiB/s.
		return Numerics.ratePs(ByteUnit.MB_1024.convert(deltaBytes, ByteUnit.BYTES), dtMs, TimeUnit.MILLISECONDS);
	}

	protected Numeric calculateRatio(BigIntegerMeasurement numeratorType, BigIntegerMeasurement denominatorType,
			RPS currentSample, RPS previousSample) {
		Numeric numerator = diffCounters(numeratorType, currentSample, previousSample);
		Numeric denominator = diffCounters(denominatorType, currentSample, previousSample);
		// Both deltas come from the same sample pair, so the ratio describes this interval only.
		return numerator.ratio(denominator);
	}

	protected Numeric diffCounters(BigIntegerMeasurement type, RPS currentSample, RPS previousSample) {
		// Diffs the current value against the previous one for the named measurement; the current
		// value is passed before the previous one.
		return Numerics.diffCounters(type.getName(), toNumeric(currentSample, type), toNumeric(previousSample, type));
	}

	protected Numeric toNumeric(RPS sample, BigIntegerMeasurement type) {
		// Reads the raw BigInteger from the sample's value store and wraps it as a Numeric for the
		// arithmetic helpers.
		return Numeric.valueOf(sample.getValue(type));
	}
}
