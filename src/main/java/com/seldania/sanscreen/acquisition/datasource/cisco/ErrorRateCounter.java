package com.seldania.sanscreen.acquisition.datasource.cisco;

/**
 * Mutable holder of one port's error counter values, labelled by the port WWN given at
 * construction. It has no synchronization of its own.
 */
public class ErrorRateCounter {
	private final String portWwn;

    private long fcIfPrimSeqProtoErrors;
    private long fcIfDelimiterErrors;
    private long fcIfAddressIdErrors;
    private long fcIf8b10bDisparityErrors;
    private long fcIfFramesDiscard;
    private long fcIfELPFailures;
    private long fcIfEISLFramesDiscard;
    private long fcIfFramingErrorFrames;
    private long fcIfBBCreditTransitionFromZero;

    private long fcIfFramesTooLong;

    public ErrorRateCounter(String portWwn) {
        this.portWwn = portWwn;
    }

    /**
     * Output looks like "Port WWN: w   (fcIfPrimSeqProtoErrors:0)   (fcIfDelimiterErrors:0)
     * ...". Every counter entry, including the last, ends with ")   ".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        String separator = "   ";
        sb.append("Port WWN: ").append(portWwn).append(separator);
        // From here on, the separator also closes the parenthesis opened by each entry. The WWN
        // part uses the plain separator because it has no parenthesis.
        separator = ")"+separator;
        sb.append("(fcIfPrimSeqProtoErrors:").append(fcIfPrimSeqProtoErrors).append(separator);
        sb.append("(fcIfDelimiterErrors:").append(fcIfDelimiterErrors).append(separator);
        sb.append("(fcIfAddressIdErrors:").append(fcIfAddressIdErrors).append(separator);
        sb.append("(fcIf8b10bDisparityErrors:").append(fcIf8b10bDisparityErrors).append(separator);
        sb.append("(fcIfFramesDiscard:").append(fcIfFramesDiscard).append(separator);
        sb.append("(fcIfELPFailures:").append(fcIfELPFailures).append(separator);
        sb.append("(fcIfEISLFramesDiscard:").append(fcIfEISLFramesDiscard).append(separator);
        sb.append("(fcIfFramingErrorFrames:").append(fcIfFramingErrorFrames).append(separator);
        sb.append("(fcIfBBCreditTransitionFromZero:").append(fcIfBBCreditTransitionFromZero).append(separator);
        // fcIfFramesTooLong is printed here and set below, but this class has no getter for it.
        sb.append("(fcIfFramesTooLong:").append(fcIfFramesTooLong).append(separator);

        return sb.toString();
    }

    /**
     * The number of Primitive Sequence Protocol Errors detected on
     * this interface.
     */
    public long getFcIfPrimSeqProtoErrors() {
        return fcIfPrimSeqProtoErrors;
    }

    /**
     * The number of delimiter errors detected on this interface.
     */
    public long getFcIfDelimiterErrors() {
        return fcIfDelimiterErrors;
    }

    /**
     * The number of frames which contain an unrecognized source or
     * destination address.
     */
    public long getFcIfAddressIdErrors() {
        return fcIfAddressIdErrors;
    }

    /**
     * The number of disparity errors detected on this interface.
     */
    public long getFcIf8b10bDisparityErrors() {
        return fcIf8b10bDisparityErrors;
    }

    /**
     * The number of frames that were discarded at this interface when they were received.
     */
    public long getFcIfFramesDiscard() {
        return fcIfFramesDiscard;
    }

    /**
     * The number of ELP (Exchange Link Parameter) exchanges
     * that have failed on this interface
     */
    public long getFcIfELPFailures() {
        return fcIfELPFailures;
    }

    /**
     * The number of EISL frames that were discarded at this interface when they were sent.
     */
    public long getFcIfEISLFramesDiscard() {
        return fcIfEISLFramesDiscard;
    }

    /**
     * The number of times Enhanced Inter Switch Links (EISLs) cannot transfer frames because of framing errors on the interface.
     */
    public long getFcIfFramingErrorFrames() {
        return fcIfFramingErrorFrames;
    }

    /**
     * The number of times a port on this interface transitions from a zero Buffer-to-Buffer (BB) credit to non-zero Buffer-to-Buffer (BB) credit
     */
    public long getFcIfBBCreditTransitionFromZero() {
        return fcIfBBCreditTransitionFromZero;
    }

    /**
     * Setters store values as given; nothing here checks their sign or range.
     */
    public void setFcIfPrimSeqProtoErrors(long fcIfPrimSeqProtoErrors) {
        this.fcIfPrimSeqProtoErrors = fcIfPrimSeqProtoErrors;
    }

    public void setFcIfDelimiterErrors(long fcIfDelimiterErrors) {
        this.fcIfDelimiterErrors = fcIfDelimiterErrors;
    }

    public void setFcIfAddressIdErrors(long fcIfAddressIdErrors) {
        this.fcIfAddressIdErrors = fcIfAddressIdErrors;
    }

    public void setFcIf8b10bDisparityErrors(long fcIf8b10bDisparityErrors) {
        this.fcIf8b10bDisparityErrors = fcIf8b10bDisparityErrors;
    }

    public void setFcIfFramesDiscard(long fcIfFramesDiscard) {
        this.fcIfFramesDiscard = fcIfFramesDiscard;
    }

    public void setFcIfELPFailures(long fcIfELPFailures) {
        this.fcIfELPFailures = fcIfELPFailures;
    }

    public void setFcIfEISLFramesDiscard(long fcIfEISLFramesDiscard) {
        this.fcIfEISLFramesDiscard = fcIfEISLFramesDiscard;
    }

    public void setFcIfFramingErrorFrames(long fcIfFramingErrorFrames) {
        this.fcIfFramingErrorFrames = fcIfFramingErrorFrames;
    }

    public void setFcIfBBCreditTransitionFromZero(long fcIfBBCreditTransitionFromZero) {
        this.fcIfBBCreditTransitionFromZero = fcIfBBCreditTransitionFromZero;
    }

    public void setFcIfFramesTooLong(long fcIfFramesTooLong) {
        this.fcIfFramesTooLong = fcIfFramesTooLong;
	}
}
