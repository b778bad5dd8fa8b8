package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.type.DoubleMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.LongMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.MeasurementType;

import java.util.List;

/**
 * Port sample for a server. The measurement constants below are read and written through the typed
 * accessors. The ones whose names start with PORT_ERRORS_PREFIX also feed updateErrorTotal.
 */
public class ServerPortSample extends ServerSample {

  private static final long serialVersionUID = 1L;

  public static final ElementType ELEMENT_TYPE = ElementType.PORT;

  //
  // Measurement types for ServerPortSample
  //

  /**
   * Number of class 3 discards.
   */
  public static final LongMeasurement CLASS3_DISCARDS = new LongMeasurement("portErrors.class3Discard",
                                                                            "class3Discards",
                                                                            "portErrors.class3DiscardsCount");

  /**
   * Number of frames with CRC error.
   */
  public static final LongMeasurement CRC_ERROR = new LongMeasurement("portErrors.crc");

  /**
   * Transmit data transfer rate at the device.
   */
  public static final DoubleMeasurement DATA_RATE_TX = new DoubleMeasurement("trafficRate.tx",
                                                                             "traffic.txRate");

  /**
   * Receive data transfer rate at the device.
   */
  public static final DoubleMeasurement DATA_RATE_RX = new DoubleMeasurement("trafficRate.rx",
                                                                             "traffic.rxRate");

  /**
   * Total data transfer rate at the device.
   */
  public static final DoubleMeasurement DATA_RATE_TOTAL = new DoubleMeasurement("trafficRate.total");

  /**
   * Number of corrupted packets.
   */
  public static final LongMeasurement ENC_IN_ERROR_RX = new LongMeasurement("portErrors.encIn");

  /**
   * Number of corrupted packets.
   */
  public static final LongMeasurement ENC_OUT_ERROR_RX = new LongMeasurement("portErrors.encOut");

  /**
   * Total error count.
   */
  public static final LongMeasurement ERROR_TOTAL = new LongMeasurement("portErrors.total");

  /**
   * Number of frames received per second.
   */
  public static final DoubleMeasurement FRAME_RATE_RX = new DoubleMeasurement("trafficFrameRate.rx",
                                                                              "traffic.rxFrameRate");

  /**
   * Total number of frames communicated per second.
   */
  public static final DoubleMeasurement FRAME_RATE_TOTAL = new DoubleMeasurement("trafficFrameRate.total");
  /**
   * Number of frames transmitted per second.
   */
  public static final DoubleMeasurement FRAME_RATE_TX = new DoubleMeasurement("trafficFrameRate.tx",
                                                                              "traffic.txFrameRate");

  /**
   * Average size of frames received.
   */
  public static final LongMeasurement FRAME_SIZE_AVG_RX = new LongMeasurement("trafficFrameSizeAvg.rx",
                                                                               "traffic.rxFrameSizeAvg");

  /**
   * Average size of frames transmitted.
   */
  public static final LongMeasurement FRAME_SIZE_AVG_TX = new LongMeasurement("trafficFrameSizeAvg.tx",
                                                                               "traffic.txFrameSizeAvg");

  /**
   * Number of frames that were too long.
   */
  public static final LongMeasurement FRAME_TOO_LONG = new LongMeasurement("portErrors.frameTooLong",
                                                                            "frameTooLong",
                                                                            "portErrors.frameTooLongCount");

  /**
   * Number of frames that were too short.
   */
  public static final LongMeasurement FRAME_TOO_SHORT = new LongMeasurement("portErrors.frameTooShort",
                                                                             "frameTooShort",
                                                                             "portErrors.frameTooShortCount");

  /**
   * Number of link failures in the time period.
   */
  public static final LongMeasurement LINK_FAILURES = new LongMeasurement("portErrors.linkFailure",
                                                                          "portErrors.linkFailuresCount");

  /**
   * Number of link resets on receive.
   */
  public static final LongMeasurement LINK_RESETS_RX = new LongMeasurement("portErrors.linkResetRx",
                                                                            "linkResetsRx",
                                                                            "traffic.rxLinkResets");

  /**
   * Number of link resets on transmit.
   */
  public static final LongMeasurement LINK_RESETS_TX = new LongMeasurement("portErrors.linkResetTx",
                                                                            "linkResetsTx",
                                                                            "traffic.txLinkResets");

  /**
   * Total number of signal loss occurrences on the port within the sample interval.
   */
  public static final LongMeasurement SIGNAL_LOSS_DELTA = new LongMeasurement("portErrors.signalLoss",
                                                                              "signalLossDelta",
                                                                              "portErrors.signalLossCount");

  /**
   * Total number of loss of synchronization occurrences on the port within the sample interval.
   */
  public static final LongMeasurement SYNC_LOSS_DELTA = new LongMeasurement("portErrors.syncLoss",
                                                                            "syncLossDelta",
                                                                            "portErrors.syncLossCount");

  /**
   * Number of discarded transmission frames.
   */
  public static final LongMeasurement TIMEOUT_DISCARDS_TX = new LongMeasurement("portErrors.timeoutDiscardTx",
                                                                                 "traffic.txTimeoutDiscards");

  /**
   * Port utilization, receive direction.
   */
  public static final DoubleMeasurement UTILIZATION_RX = new DoubleMeasurement("trafficUtilization.rx",
                                                                               "receivedUtilization",
                                                                               "traffic.rx");
  /**
   * Port utilization, total.
   */
  public static final DoubleMeasurement UTILIZATION_TOTAL = new DoubleMeasurement("trafficUtilization.total");

  /**
   * Port utilization, transmit direction.
   */
  public static final DoubleMeasurement UTILIZATION_TX = new DoubleMeasurement("trafficUtilization.tx",
                                                                               "transmitUtilization",
                                                                               "traffic.tx");

  /**
   * Duration the port saw zero transmit buffer credit in the time period, in milliseconds.
   */
  public static final DoubleMeasurement ZERO_BB_CREDIT_MS_TX = new DoubleMeasurement("bbCreditZeroMs.tx",
                                                                                      "traffic.txZeroBbCreditMs");

  /**
   * Total number of receive buffer credit exhaustive occurrences on the port within the sample interval.
   */
  public static final LongMeasurement ZERO_BB_CREDIT_RX = new LongMeasurement("bbCreditZero.rx",
                                                                              "traffic.rxZeroBbCredit");

  /**
   * Total number of transmit buffer credit exhaustive occurrences on the port within the sample interval.
   */
  public static final LongMeasurement ZERO_BB_CREDIT_TX = new LongMeasurement("bbCreditZero.tx",
                                                                              "traffic.txZeroBbCredit");

  /**
   * Total number of transmit and receive buffer credit exhaustive occurrences on the port within the sample interval.
   */
  public static final LongMeasurement ZERO_BB_CREDIT_TOTAL = new LongMeasurement("bbCreditZero.total");

  /**
   * updateErrorTotal picks error counters by this prefix. A new error measurement is only summed
   * if its name starts with it, and it must then be a LongMeasurement because of the cast there.
   */
  public static final String PORT_ERRORS_PREFIX = "portErrors.";

  /**
   * @param portKey
   *          the key for this server port
   */
  public ServerPortSample(String portKey) {
    super(portKey);
  }

  public Double getReceivedUtilization() {
    return getValue(UTILIZATION_RX);
  }

  public void setReceivedUtilization(Double receivedUtilization) {
    setValue(UTILIZATION_RX, receivedUtilization);
  }

  public Double getTransmitUtilization() {
    return getValue(UTILIZATION_TX);
  }

  public void setTransmitUtilization(Double transmitUtilization) {
    setValue(UTILIZATION_TX, transmitUtilization);
  }

  public Double getTotalUtilization() {
    return getValue(UTILIZATION_TOTAL);
  }

  public void setTotalUtilization(Double totalUtilization) {
    setValue(UTILIZATION_TOTAL, totalUtilization);
  }

  public Long getSyncLossDelta() {
    return getValue(SYNC_LOSS_DELTA);
  }

  public void setSyncLossDelta(Long syncLossDelta) {
    setValue(SYNC_LOSS_DELTA, syncLossDelta);
  }

  public Long getSignalLossDelta() {
    return getValue(SIGNAL_LOSS_DELTA);
  }

  public void setSignalLossDelta(Long signalLossDelta) {
    setValue(SIGNAL_LOSS_DELTA, signalLossDelta);
  }

  public Long getCrcError() {
    return getValue(CRC_ERROR);
  }

  public void setCrcError(Long crcError) {
    setValue(CRC_ERROR, crcError);
  }

  public Long getClass3Discards() {
    return getValue(CLASS3_DISCARDS);
  }

  public void setClass3Discards(Long class3Discards) {
    setValue(CLASS3_DISCARDS, class3Discards);
  }

  public Long getFrameTooLong() {
    return getValue(FRAME_TOO_LONG);
  }

  public void setFrameTooLong(Long frameTooLong) {
    setValue(FRAME_TOO_LONG, frameTooLong);
  }

  public Long getFrameTooShort() {
    return getValue(FRAME_TOO_SHORT);
  }

  public void setFrameTooShort(Long frameTooShort) {
    setValue(FRAME_TOO_SHORT, frameTooShort);
  }

  /**
   * @return the links resets on transmit
   */
  public Long getLinkResetsTx() {
    return getValue(LINK_RESETS_TX);
  }

  public void setLinkResetsTx(Long linkResets) {
    setValue(LINK_RESETS_TX, linkResets);
  }

  /**
   * @return the links resets on receive
   */
  public Long getLinkResetsRx() {
    return getValue(LINK_RESETS_RX);
  }

  public void setLinkResetsRx(Long linkResets) {
    setValue(LINK_RESETS_RX, linkResets);
  }

  /** @return total port errors */
  public Long getErrorTotal() {
    return getValue(ERROR_TOTAL);
  }

  public void setErrorTotal(Long errorTotal) {
    // updateErrorTotal overwrites whatever is set here, so call this after it only to replace the
    // computed total.
    setValue(ERROR_TOTAL, errorTotal);
  }

  /** Update port error total value */
  public void updateErrorTotal() {
    // Example: crc=3, linkFailure=null, syncLoss=-1, frameTooLong=0 gives a total of 3. If every
    // prefixed counter is null or negative, the total becomes null.
    long total = 0;
    // This tells "no usable counters" (null total) apart from "counters that sum to zero" (total
    // 0).
    boolean haveValues = false;
    for (MeasurementType t : getTypes()) {
      // ERROR_TOTAL carries the prefix too. It is skipped so a repeated call does not add the
      // previous total into the new one.
      if (t.getName().startsWith(PORT_ERRORS_PREFIX) && t != ERROR_TOTAL) {
        // This cast throws ClassCastException if a DoubleMeasurement is ever named with the
        // prefix.
        Long v = getValue((LongMeasurement) t);
        // Null and negative counters are left out entirely. A negative value never lowers the
        // total and does not count as having a value.
        if (v != null && v >= 0) {
          total += v;
          haveValues = true;
        }
      }
    }
    // Null rather than 0 keeps "nothing reported" apart from "zero errors".
    setErrorTotal(haveValues ? total : null);
  }

  /**
   * @return the number of transmit zero BB credits
   */
  public Long getTxZeroBbCredit() {
    return getValue(ZERO_BB_CREDIT_TX);
  }

  public void setTxZeroBbCredit(Long txZeroBbCredit) {
    setValue(ZERO_BB_CREDIT_TX, txZeroBbCredit);
  }

  /**
   * @return the number of receive zero BB credits
   */
  public Long getRxZeroBbCredit() {
    return getValue(ZERO_BB_CREDIT_RX);
  }

  public void setRxZeroBbCredit(Long rxZeroBbCredit) {
    setValue(ZERO_BB_CREDIT_RX, rxZeroBbCredit);
  }

  /**
   * @return the total transmit and receive zero BB credits
   */
  public Long getTotalZeroBbCredit() {
    return getValue(ZERO_BB_CREDIT_TOTAL);
  }

  public void setTotalZeroBbCredit(Long totalZeroBbCredit) {
    setValue(ZERO_BB_CREDIT_TOTAL, totalZeroBbCredit);
  }

  /**
   * @return the actual duration port saw no transmit BB credit, in milliseconds
   */
  public Double getTxZeroBbCreditMs() {
    // This is a duration held as a Double in milliseconds. getTxZeroBbCredit is an occurrence
    // count held as a Long, so the two are not interchangeable.
    return getValue(ZERO_BB_CREDIT_MS_TX);
  }

  public void setTxZeroBbCreditMs(Double txZeroBbCreditMs) {
    setValue(ZERO_BB_CREDIT_MS_TX, txZeroBbCreditMs);
  }

  /**
   * @return the number of transmit discards due to timeouts
   */
  public Long getTxTimeoutDiscards() {
    return getValue(TIMEOUT_DISCARDS_TX);
  }

  public void setTxTimeoutDiscards(Long txTimeoutDiscards) {
    setValue(TIMEOUT_DISCARDS_TX, txTimeoutDiscards);
  }

  /**
   * @return the number of link failures
   */
  public Long getLinkFailures() {
    return getValue(LINK_FAILURES);
  }

  public void setLinkFailures(Long linkFailures) {
    setValue(LINK_FAILURES, linkFailures);
  }

  public Double getTxDataRate() {
    return getValue(DATA_RATE_TX);
  }

  public void setTxDataRate(Double txDataRate) {
    setValue(DATA_RATE_TX, txDataRate);
  }

  public Double getRxDataRate() {
    return getValue(DATA_RATE_RX);
  }

  public void setRxDataRate(Double rxDataRate) {
    setValue(DATA_RATE_RX, rxDataRate);
  }

  public Double getTotalDataRate() {
    return getValue(DATA_RATE_TOTAL);
  }

  public void setTotalDataRate(Double totalDataRate) {
    setValue(DATA_RATE_TOTAL, totalDataRate);
  }

  /**
   * @return the transmit frames per second
   */
  public Double getTxFrameRate() {
    return getValue(FRAME_RATE_TX);
  }

  public void setTxFrameRate(Double txFrameRate) {
    setValue(FRAME_RATE_TX, txFrameRate);
  }

  /**
   * @return the receive frames per second
   */
  public Double getRxFrameRate() {
    return getValue(FRAME_RATE_RX);
  }

  public void setRxFrameRate(Double rxFrameRate) {
    setValue(FRAME_RATE_RX, rxFrameRate);
  }

  /**
   * @return the total frames per second
   */
  public Double getTotalFrameRate() {
    return getValue(FRAME_RATE_TOTAL);
  }

  public void setTotalFrameRate(Double totalFrameRate) {
    setValue(FRAME_RATE_TOTAL, totalFrameRate);
  }

  /**
   * @return the average transmit frame size
   */
  public Long getTxFrameSizeAvg() {
    return getValue(FRAME_SIZE_AVG_TX);
  }

  public void setTxFrameSizeAvg(Long txFrameSizeAvg) {
    setValue(FRAME_SIZE_AVG_TX, txFrameSizeAvg);
  }

  /**
   * @return the average receive frame size
   */
  public Long getRxFrameSizeAvg() {
    return getValue(FRAME_SIZE_AVG_RX);
  }

  public void setRxFrameSizeAvg(Long rxFrameSizeAvg) {
    setValue(FRAME_SIZE_AVG_RX, rxFrameSizeAvg);
  }

  /**
   * @return number of packets corrupted for inside receive errors
   */
  public Long getRxEncodingInsideError() {
    return getValue(ENC_IN_ERROR_RX);
  }

  public void setRxEncodingInsideError(Long encodingInsideError) {
    setValue(ENC_IN_ERROR_RX, encodingInsideError);
  }

  /**
   * @return number of packets corrupted for outside receive errors
   */
  public Long getRxEncodingOutsideError() {
    return getValue(ENC_OUT_ERROR_RX);
  }

  public void setRxEncodingOutsideError(Long encodingOutsideError) {
    setValue(ENC_OUT_ERROR_RX, encodingOutsideError);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void adjust() {
    // Nothing to do
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void checkIntegrity(List<String> errors) {
    // Check for illegal counter values
    for (MeasurementType type : getTypes()) {
      // Non-numeric types are skipped before the cast to Number below, which would otherwise fail.
      if (!type.isNumber()) {
        continue;
      }
      Number value = (Number) getValue(type);
      // The loop stops at the first illegal counter. Each sample adds at most one message, so the
      // set-level repeat count equals the number of bad samples.
      if (PerformanceUtils.isIllegalCounter(value)) {
        errors.add("Port has illegal counter value");
        break;
      }
    }
  }

}
