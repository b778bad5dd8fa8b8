/*
 * Per-target performance sample that stores the controller id and name together with cumulative
 * counters reported by the array. The counters cover I/O counts, unaligned I/O counts and transfer
 * sizes, and five Fibre Channel error counts. calcDelta compares this sample with the previous one
 * for the same target and stores the per-interval difference of the time and of each counter in
 * the matching delta measurement. Setters load the cumulative values, and getters expose only the
 * deltas, so calcDelta must run before the delta getters return anything but defaults.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.samples.type.LongMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.NumericMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.StringMeasurement;

public class XtremioTargetSample extends XtremioSample {

    /**
     * Defaults are null for the id and "" for the name, so an unset controller name reads as
     * empty, not null.
     */
    public static final LongMeasurement CONTROLLER_ID = new LongMeasurement("controller-id", (Long) null);
    public static final StringMeasurement CONTROLLER_NAME = new StringMeasurement("controller-name", "");

    /**
     * Cumulative counters as reported; they only serve as calcDelta input, since no getter returns
     * them.
     */
    public static final NumericMeasurement ACC_NUM_READ = new NumericMeasurement("acc-num-of-rd");
    public static final NumericMeasurement ACC_NUM_WRITE = new NumericMeasurement("acc-num-of-wr");
    public static final NumericMeasurement ACC_NUM_UNALIGNED_READ = new NumericMeasurement("acc-num-of-unaligned-rd");
    public static final NumericMeasurement ACC_NUM_UNALIGNED_WRITE = new NumericMeasurement("acc-num-of-unaligned-wr");
    public static final NumericMeasurement ACC_SIZE_READ_KB = new NumericMeasurement("acc-size-of-rd-kb");
    public static final NumericMeasurement ACC_SIZE_WRITE_KB = new NumericMeasurement("acc-size-of-wr-kb");

    /**
     * Fibre Channel link error counters; the array may leave them unset for non-FC ports, in which
     * case calcDelta works from whatever default these measurements carry.
     */
    public static final NumericMeasurement FC_LOSS_OF_SIGNAL_COUNT = new NumericMeasurement("fc-loss-of-signal-count");
    public static final NumericMeasurement FC_LOSS_OF_SYNC_COUNT = new NumericMeasurement("fc-loss-of-sync-count");
    public static final NumericMeasurement FC_INVALID_CRC_COUNT = new NumericMeasurement("fc-invalid-crc-count");
    public static final NumericMeasurement FC_PRIM_SEQ_PROT_ERR_COUNT = new NumericMeasurement("fc-prim-seq-prot-err-count");
    public static final NumericMeasurement FC_LINK_FAILURE_COUNT = new NumericMeasurement("fc-link-failure-count");

    /**
     * Per-interval results written by calcDelta, each paired with the ACC_ measurement of the same
     * name.
     */
    public static final NumericMeasurement DELTA_NUM_READ = new NumericMeasurement("delta-num-of-rd");
    public static final NumericMeasurement DELTA_NUM_WRITE = new NumericMeasurement("delta-num-of-wr");
    public static final NumericMeasurement DELTA_NUM_UNALIGNED_READ = new NumericMeasurement("delta-num-of-unaligned-rd");
    public static final NumericMeasurement DELTA_NUM_UNALIGNED_WRITE = new NumericMeasurement("delta-num-of-unaligned-wr");
    public static final NumericMeasurement DELTA_SIZE_READ_KB = new NumericMeasurement("delta-size-of-rd-kb");
    public static final NumericMeasurement DELTA_SIZE_WRITE_KB = new NumericMeasurement("delta-size-of-wr-kb");

    /**
     * Per-interval FC error counts, each paired with the _COUNT measurement of the same stem.
     */
    public static final NumericMeasurement FC_LOSS_OF_SIGNAL_DELTA = new NumericMeasurement("fc-loss-of-signal-delta");
    public static final NumericMeasurement FC_LOSS_OF_SYNC_DELTA = new NumericMeasurement("fc-loss-of-sync-delta");
    public static final NumericMeasurement FC_INVALID_CRC_DELTA = new NumericMeasurement("fc-invalid-crc-delta");
    public static final NumericMeasurement FC_PRIM_SEQ_PROT_ERR_DELTA = new NumericMeasurement("fc-prim-seq-prot-err-delta");
    public static final NumericMeasurement FC_LINK_FAILURE_DELTA = new NumericMeasurement("fc-link-failure-delta");

    public XtremioTargetSample(String key) {
        super(key);
    }

    /**
     * previous must be the earlier sample of the same target. The timestamp is diffed through the
     * Long overload into DELTA_TIME_MS, and every counter through the Numeric overload. For
     * example, DELTA_NUM_READ receives diffCounters of ACC_NUM_READ with this sample as current
     * and previous as earlier. The controller id and name are not compared or copied. Calling it
     * again overwrites all eleven delta values.
     */
    public void calcDelta(XtremioTargetSample previous) {

        setDelta(previous, XtremioSample.SAMPLE_TIME_MS, DELTA_TIME_MS);

        setDelta(previous, ACC_NUM_READ, DELTA_NUM_READ);
        setDelta(previous, ACC_NUM_WRITE, DELTA_NUM_WRITE);
        setDelta(previous, ACC_NUM_UNALIGNED_READ, DELTA_NUM_UNALIGNED_READ);
        setDelta(previous, ACC_NUM_UNALIGNED_WRITE, DELTA_NUM_UNALIGNED_WRITE);
        setDelta(previous, ACC_SIZE_READ_KB, DELTA_SIZE_READ_KB);
        setDelta(previous, ACC_SIZE_WRITE_KB, DELTA_SIZE_WRITE_KB);

        setDelta(previous, FC_LOSS_OF_SIGNAL_COUNT, FC_LOSS_OF_SIGNAL_DELTA);
        setDelta(previous, FC_LOSS_OF_SYNC_COUNT, FC_LOSS_OF_SYNC_DELTA);
        setDelta(previous, FC_INVALID_CRC_COUNT, FC_INVALID_CRC_DELTA);
        setDelta(previous, FC_PRIM_SEQ_PROT_ERR_COUNT, FC_PRIM_SEQ_PROT_ERR_DELTA);
        setDelta(previous, FC_LINK_FAILURE_COUNT, FC_LINK_FAILURE_DELTA);
    }

    /**
     * The controller fields are plain stored values and take no part in calcDelta.
     */
    public void setControllerId(Long value) {
        setValue(CONTROLLER_ID, value);
    }

    public Long getControllerId() {
        return getValue(CONTROLLER_ID);
    }

    public void setControllerName(String value) {
        setValue(CONTROLLER_NAME, value);
    }

    public String getControllerName() {
        return getValue(CONTROLLER_NAME);
    }

    /**
     * Each ACC_ and FC_ count setter stores a cumulative value; calcDelta must run after them for
     * the deltas to reflect the new readings.
     */
    public void setAccNumRead(Numeric value) {
        setValue(ACC_NUM_READ, value);
    }

    public void setAccNumWrite(Numeric value) {
        setValue(ACC_NUM_WRITE, value);
    }

    public void setAccNumUnalignedRead(Numeric value) {
        setValue(ACC_NUM_UNALIGNED_READ, value);
    }

    public void setAccNumUnalignedWrite(Numeric value) {
        setValue(ACC_NUM_UNALIGNED_WRITE, value);
    }

    public void setAccSizeReadKb(Numeric value) {
        setValue(ACC_SIZE_READ_KB, value);
    }

    public void setAccSizeWriteKb(Numeric value) {
        setValue(ACC_SIZE_WRITE_KB, value);
    }

    public void setFcLossOfSignalCount(Numeric value) {
        setValue(FC_LOSS_OF_SIGNAL_COUNT, value);
    }

    public void setFcLossOfSyncCount(Numeric value) {
        setValue(FC_LOSS_OF_SYNC_COUNT, value);
    }

    public void setFcInvalidCrcCount(Numeric value) {
        setValue(FC_INVALID_CRC_COUNT, value);
    }

    public void setFcPrimSeqProtErrCount(Numeric value) {
        setValue(FC_PRIM_SEQ_PROT_ERR_COUNT, value);
    }

    public void setFcLinkFailureCount(Numeric value) {
        setValue(FC_LINK_FAILURE_COUNT, value);
    }

    /**
     * Returns the measurement default until calcDelta has set the delta; every delta getter below
     * uses getValueOrDefault in the same way.
     */
    public Numeric getDeltaNumRead() {
        return getValueOrDefault(DELTA_NUM_READ);
    }

    public Numeric getDeltaNumWrite() {
        return getValueOrDefault(DELTA_NUM_WRITE);
    }

    public Numeric getDeltaSizeReadKb() {
        return getValueOrDefault(DELTA_SIZE_READ_KB);
    }

    public Numeric getDeltaSizeWriteKb() {
        return getValueOrDefault(DELTA_SIZE_WRITE_KB);
    }

    public Numeric getDeltaNumUnalignedRead() {
        return getValueOrDefault(DELTA_NUM_UNALIGNED_READ);
    }

    public Numeric getDeltaNumUnalignedWrite() {
        return getValueOrDefault(DELTA_NUM_UNALIGNED_WRITE);
    }

    /**
     * FC error deltas, available after calcDelta like the I/O deltas.
     */
    public Numeric getFcLossOfSignalDelta() {
        return getValueOrDefault(FC_LOSS_OF_SIGNAL_DELTA);
    }

    public Numeric getFcLossOfSyncDelta() {
        return getValueOrDefault(FC_LOSS_OF_SYNC_DELTA);
    }

    public Numeric getFcInvalidCrcDelta() {
        return getValueOrDefault(FC_INVALID_CRC_DELTA);
    }

    public Numeric getFcPrimSeqProtErrDelta() {
        return getValueOrDefault(FC_PRIM_SEQ_PROT_ERR_DELTA);
    }

    public Numeric getFcLinkFailureDelta() {
        return getValueOrDefault(FC_LINK_FAILURE_DELTA);
    }
}
