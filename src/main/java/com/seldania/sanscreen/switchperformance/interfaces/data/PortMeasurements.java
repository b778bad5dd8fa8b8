/*
 * Holds one port's traffic and error measurements as named entries in the inherited
 * MeasurementsModel store, each keyed by a string from the nested PortMeasurementType enum. Each
 * typed setter passes its value to setValue under one key. Each typed getter reads that key
 * through getDoubleValueOrNegativeOne, and the counter getters cast the double result to long. The
 * full constructor fills every key through those setters, while the no-argument constructor sets
 * nothing. getTotalLinkResets is the only value derived from others, combining the two link-reset
 * keys.
 */
package com.seldania.sanscreen.switchperformance.interfaces.data;

import com.seldania.performance.MeasurementsModel;

/**
 * Container class with port measurement data.
 */
public class PortMeasurements extends MeasurementsModel {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across recompiles as long as
	 * the stored form does not change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * No measurement key is set here, so each getter returns whatever getDoubleValueOrNegativeOne
	 * gives for an absent key until a setter is called.
	 */
	public PortMeasurements() {
		super();
	}
	
	/**
	 * Takes 28 positional arguments, many of the same type, so swapping two neighbouring longs or
	 * doubles still compiles but files values under the wrong keys; keep callers in this exact
	 * order.
	 */
	public PortMeasurements(double receivedUtilization, double transmitUtilization, 
			double totalUtilization, long syncLossDelta,long signalLossDelta, long portErrorsCrc, 
			long class3Discards, long frameTooLong, long frameTooShort, long linkResetTx, 
			long linkResetRx, long errorTotal, long rxZeroBbCredit, long txZeroBbCredit, 
			long totalZeroBbCredit, double txZeroBbCreditMs, long linkFailuresCount, 
			double txRate, double rxRate, double totalRate, double txFrameRate, 
			double rxFrameRate, double totalFrameRate, long txFrameSizeAvg, long rxFrameSizeAvg,
			long txTimeoutDiscards,long encInErrorRx, long encOutErrorRx){
		
		this.setReceivedUtilization(receivedUtilization);
		this.setTransmitUtilization(transmitUtilization);
		this.setTotalUtilization(totalUtilization);
		
		this.setSyncLossDelta(syncLossDelta);
		this.setSignalLossDelta(signalLossDelta);
		
		this.setPortErrorsCrc(portErrorsCrc);
		this.setClass3Discards(class3Discards);
		this.setFrameTooLong(frameTooLong);
		this.setFrameTooShort(frameTooShort);
		// The constructor's linkResetTx and linkResetRx are stored under the LINK_RESETSTX and
		// LINK_RESETSRX keys that getTotalLinkResets reads.
		this.setLinkResetsTx(linkResetTx);
		this.setLinkResetsRx(linkResetRx);
		this.setErrorTotal(errorTotal);
		this.setRxZeroBbCredit(rxZeroBbCredit);
		this.setTxZeroBbCredit(txZeroBbCredit);
		this.setTotalZeroBbCredit(totalZeroBbCredit);
		this.setTxZeroBbCreditMs(txZeroBbCreditMs);
		this.setLinkFailuresCount(linkFailuresCount);
		
		this.setTxRate(txRate);
		this.setRxRate(rxRate);
		this.setTotalRate(totalRate);
		
		this.setTxFrameRate(txFrameRate);
		this.setRxFrameRate(rxFrameRate);
		this.setTotalFrameRate(totalFrameRate);
		
		// The long frame-size arguments are widened to double here, because these two setters take
		// double.
		this.setTxFrameSizeAvg(txFrameSizeAvg);
		this.setRxFrameSizeAvg(rxFrameSizeAvg);
		this.setTxTimeoutDiscards(txTimeoutDiscards);
		
		// The two encoding-error arguments go to the ENC_IN_ERROR and ENC_OUT_ERROR keys through
		// the setters further down.
		setEncodingInsideErrorRx(encInErrorRx); 
		setEncodingOutsideErrorRx(encOutErrorRx);
	}

	/**
	 * The utilization and rate getters return the stored double unchanged, without the long cast
	 * the counter getters use.
	 */
	public double getReceivedUtilization() {
		return getDoubleValueOrNegativeOne(PortMeasurementType.RECEIVED_UTILIZATION.getName());
	}
	public void setReceivedUtilization(double receivedUtilization) {
		setValue(PortMeasurementType.RECEIVED_UTILIZATION.getName(), 
				receivedUtilization);
	}

	public double getTransmitUtilization() {
		return getDoubleValueOrNegativeOne(PortMeasurementType.TRANSMIT_UTILIZATION.getName());
	}
	public void setTransmitUtilization(double transmitUtilization) {
		setValue(PortMeasurementType.TRANSMIT_UTILIZATION.getName(), 
				transmitUtilization);
	}

	public double getTotalUtilization() {
		return getDoubleValueOrNegativeOne(PortMeasurementType.TOTAL_UTILIZATION.getName());
	}
	public void setTotalUtilization(double totalUtilization) {
		setValue(PortMeasurementType.TOTAL_UTILIZATION.getName(), 
				totalUtilization);
	}
	public long getSyncLossDelta(){
		// The cast to long truncates toward zero. For example, a stored 2.7 becomes 2 and -1.0
		// becomes -1.
		return (long) getDoubleValueOrNegativeOne(PortMeasurementType.SYNC_LOSS_DELTA.getName());
	}
	public void setSyncLossDelta(long syncLossDelta){
		setValue(PortMeasurementType.SYNC_LOSS_DELTA.getName(), 
				syncLossDelta);
	}
	public long getSignalLossDelta(){
		return (long) getDoubleValueOrNegativeOne(PortMeasurementType.SIGNAL_LOSS_DELTA.getName());
	}
	public void setSignalLossDelta(long signalLossDelta){
		setValue(PortMeasurementType.SIGNAL_LOSS_DELTA.getName(), 
				signalLossDelta);
	}

	
	
	public void setPortErrorsCrc(long portErrorsCrc) {
		setValue(PortMeasurementType.CRC_ERROR.getName(), 
				portErrorsCrc);
	}
	/**
	 * Reads the same "portErrors.crc" key that setPortErrorsCrc above writes.
	 */
	public long getPortErrorsCrc() {
		return (long) getDoubleValueOrNegativeOne(PortMeasurementType.CRC_ERROR.getName());
	}
	
	public long getClass3Discards(){
		return (long) getDoubleValueOrNegativeOne(PortMeasurementType.CLASS3_DISCARDS.getName());
	}
	public void setClass3Discards(long class3Discards){
		setValue(PortMeasurementType.CLASS3_DISCARDS.getName(), 
				class3Discards); 
	}
	public long getFrameTooLong(){
		return (long) getDoubleValueOrNegativeOne(PortMeasurementType.FRAME_TOO_LONG.getName());
	}
	public void setFrameTooLong(long frameTooLong){
		setValue(PortMeasurementType.FRAME_TOO_LONG.getName(), 
				frameTooLong);
	}
	
	public long getFrameTooShort(){
		return (long) getDoubleValueOrNegativeOne(PortMeasurementType.FRAME_TOO_SHORT.getName());
	}
	public void setFrameTooShort(long frameTooShort){
		setValue(PortMeasurementType.FRAME_TOO_SHORT.getName(),
				frameTooShort);
	}
	
	public long getLinkResetsTx(){
		return (long) getDoubleValueOrNegativeOne(PortMeasurementType.LINK_RESETSTX.getName());
	}
	

    public void setLinkResetsTx(long linkResets) {
    	setValue(PortMeasurementType.LINK_RESETSTX.getName(),
				linkResets);
    }
	
	public long getLinkResetsRx(){
		return (long) getDoubleValueOrNegativeOne(PortMeasurementType.LINK_RESETSRX.getName());
	}
	

    public void setLinkResetsRx(long linkResets) {
               setValue(PortMeasurementType.LINK_RESETSRX.getName(),
				linkResets);
    }
    
	/**
	 * The error total is a separate stored key and is not computed from the individual error
	 * counters. Setting a counter such as CRC errors leaves this value unchanged.
	 */
	public long getErrorTotal(){
		return (long) getDoubleValueOrNegativeOne(PortMeasurementType.ERROR_TOTAL.getName());
	}
	public void setErrorTotal(long errorTotal){
		 setValue(PortMeasurementType.ERROR_TOTAL.getName(),
				errorTotal);
	}
	public long getEncodingInsideErrorRx(){
		return (long) getDoubleValueOrNegativeOne(PortMeasurementType.ENC_IN_ERROR.getName());
	}
	public void setEncodingInsideErrorRx(long encodingInsideErrorRx){
		 setValue(PortMeasurementType.ENC_IN_ERROR.getName(),
				 encodingInsideErrorRx);
	}
	public long getEncodingOutsideErrorRx(){
		return (long) getDoubleValueOrNegativeOne(PortMeasurementType.ENC_OUT_ERROR.getName());
	}
	public void setEncodingOutsideErrorRx(long encodingOutsideErrorRx){
		 setValue(PortMeasurementType.ENC_OUT_ERROR.getName(),
				 encodingOutsideErrorRx);
	}

	/**
	 * Sums only the positive directional counts. For example, Tx 5 and Rx 3 give 8, while Tx 5
	 * with Rx -1 gives 5.
	 */
	public long getTotalLinkResets() {
		long totalLinkResets = 0;
		long linkResetsTx = getLinkResetsTx();
		long linkResetsRx = getLinkResetsRx();
		// A zero or negative value, such as -1, is skipped instead of being added, so it cannot
		// lower the sum.
		if(linkResetsTx > 0){
			totalLinkResets += linkResetsTx;
		}
		if(linkResetsRx > 0){
			totalLinkResets += linkResetsRx;
		}
		return totalLinkResets;
	}

	public long getRxZeroBbCredit() {
		return (long) getDoubleValueOrNegativeOne(PortMeasurementType.RX_ZERO_BB_CREDIT.getName());
	}



	public void setRxZeroBbCredit(long rxZeroBbCredit) {
		 setValue(PortMeasurementType.RX_ZERO_BB_CREDIT.getName(),
				rxZeroBbCredit);
	}



	public long getTxZeroBbCredit() {
		return (long) getDoubleValueOrNegativeOne(PortMeasurementType.TX_ZERO_BB_CREDIT.getName());
	}



	public void setTxZeroBbCredit(long txZeroBbCredit) {
		 setValue(PortMeasurementType.TX_ZERO_BB_CREDIT.getName(),
				txZeroBbCredit);
	}



	/**
	 * The total is stored under its own key and is not derived from the rx and tx zero-credit
	 * counts, so the three can disagree.
	 */
	public long getTotalZeroBbCredit() {
		return (long) getDoubleValueOrNegativeOne(PortMeasurementType.TOTAL_ZERO_BB_CREDIT.getName());
	}



	public void setTotalZeroBbCredit(long totalZeroBbCredit) {
		 setValue(PortMeasurementType.TOTAL_ZERO_BB_CREDIT.getName(),
				totalZeroBbCredit);
	}
	
	
	
	/**
	 * The time in milliseconds a port has spent at zero transmit BB_Credit.
	 */
	public double getTxZeroBbCreditMs() {
		// Unlike the zero-credit counters, this value stays a double, so fractional milliseconds
		// are kept.
		return getDoubleValueOrNegativeOne(PortMeasurementType.TX_ZERO_BB_CREDIT_MS.getName());
	}



	/**
	 * The time in milliseconds a port has spent at zero transmit BB_Credit.
	 */
	public void setTxZeroBbCreditMs(double txZeroBbCreditMs) {
		 setValue(PortMeasurementType.TX_ZERO_BB_CREDIT_MS.getName(),
				txZeroBbCreditMs);
	}



	public long getLinkFailuresCount() {
		return (long) getDoubleValueOrNegativeOne(PortMeasurementType.LINK_FAILURE.getName());
	}



	public void setLinkFailuresCount(long linkFailuresCount) {
		 setValue(PortMeasurementType.LINK_FAILURE.getName(),
				linkFailuresCount);
	}

	/**
	 * Returns the transmit rate.
	 */
	public double getTxRate() {
		return getDoubleValueOrNegativeOne(PortMeasurementType.TX_RATE.getName());
	}

	/**
	 * Sets the transmit rate.
	 */
	public void setTxRate(double txRate) {
		 setValue(PortMeasurementType.TX_RATE.getName(),
				txRate);
	}

	/**
	 * Returns the receive rate.
	 */
	public double getRxRate() {
		return getDoubleValueOrNegativeOne(PortMeasurementType.RX_RATE.getName());
	}

	/**
	 * Sets the receive rate.
	 */
	public void setRxRate(double rxRate) {
		 setValue(PortMeasurementType.RX_RATE.getName(),
				rxRate);
	}

	/**
	 * Returns the total rate.
	 */
	public double getTotalRate() {
		// The total rate is read from its own key and is not calculated from the tx and rx rates.
		return getDoubleValueOrNegativeOne(PortMeasurementType.TOTAL_RATE.getName());
	}

	/**
	 * Sets the total rate.
	 */
	public void setTotalRate(double totalRate) {
		 setValue(PortMeasurementType.TOTAL_RATE.getName(),
				totalRate);
	}



	public double getTxFrameRate() {
		return getDoubleValueOrNegativeOne(PortMeasurementType.TX_FRAME_RATE.getName());
	}



	public void setTxFrameRate(double txFrameRate) {
		 setValue(PortMeasurementType.TX_FRAME_RATE.getName(),
				txFrameRate);
	}



	public double getRxFrameRate() {
		return getDoubleValueOrNegativeOne(PortMeasurementType.RX_FRAME_RATE.getName());
	}



	public void setRxFrameRate(double rxFrameRate) {
		 setValue(PortMeasurementType.RX_FRAME_RATE.getName(),
				rxFrameRate);
	}



	public double getTotalFrameRate() {
		return getDoubleValueOrNegativeOne(PortMeasurementType.TOTAL_FRAME_RATE.getName());
	}



	public void setTotalFrameRate(double totalFrameRate) {
		 setValue(PortMeasurementType.TOTAL_FRAME_RATE.getName(),
				totalFrameRate);
	}



	/**
	 * Returns double even though the full constructor accepts a long. Values set through the
	 * double setter can therefore carry fractions that the constructor path cannot.
	 */
	public double getTxFrameSizeAvg() {
		return getDoubleValueOrNegativeOne(PortMeasurementType.TX_FRAME_SIZE_AVG.getName());
	}



	public void setTxFrameSizeAvg(double txFrameSizeAvg) {
		 setValue(PortMeasurementType.TX_FRAME_SIZE_AVG.getName(),
				txFrameSizeAvg);
	}



	public double getRxFrameSizeAvg() {
		return getDoubleValueOrNegativeOne(PortMeasurementType.RX_FRAME_SIZE_AVG.getName());
	}



	public void setRxFrameSizeAvg(double rxFrameSizeAvg) {
		 setValue(PortMeasurementType.RX_FRAME_SIZE_AVG.getName(),
				rxFrameSizeAvg);
	}
	/**
	 * This counter is read from the "portErrors.timeoutDiscardTx" key and cast to long like the
	 * other error counts.
	 */
	public long getTxTimeoutDiscards(){
		return (long) getDoubleValueOrNegativeOne(PortMeasurementType.TX_TIMEOUT_DISCARDS.getName());
	}

	public void setTxTimeoutDiscards(long txTimeoutDiscards) {
		 setValue(PortMeasurementType.TX_TIMEOUT_DISCARDS.getName(),
				 txTimeoutDiscards);
	}
	
	/**
	 * Each constant carries the string key under which its measurement is stored. Changing a key
	 * string changes which stored entry the matching getter and setter reach.
	 */
	public enum PortMeasurementType {	

		RECEIVED_UTILIZATION      ("trafficUtilization.rx"),
       	TRANSMIT_UTILIZATION      ("trafficUtilization.tx"),
       	TOTAL_UTILIZATION         ("trafficUtilization.total"),
       	
		TX_RATE					("trafficRate.tx"),
       	RX_RATE					("trafficRate.rx"),
       	TOTAL_RATE				("trafficRate.total"),
       	
    	TX_FRAME_RATE           ("trafficFrameRate.tx"),
    	RX_FRAME_RATE           ("trafficFrameRate.rx"),
    	TOTAL_FRAME_RATE        ("trafficFrameRate.total"),
    	TX_FRAME_SIZE_AVG       ("trafficFrameSizeAvg.tx"),
    	RX_FRAME_SIZE_AVG	    ("trafficFrameSizeAvg.rx"),
       	
       	/**
       	 * Timeout discards use the "portErrors." prefix like the error counters, even though the
       	 * constant is declared next to the traffic entries.
       	 */
       	TX_TIMEOUT_DISCARDS     ("portErrors.timeoutDiscardTx"),
       	
    	LINK_RESETSTX           ("portErrors.linkResetTx"),
    	LINK_RESETSRX           ("portErrors.linkResetRx"),
       	RX_ZERO_BB_CREDIT       ("bbCreditZero.rx"),
       	TX_ZERO_BB_CREDIT       ("bbCreditZero.tx"),
       	TOTAL_ZERO_BB_CREDIT    ("bbCreditZero.total"),
       	TX_ZERO_BB_CREDIT_MS    ("bbCreditZeroMs.tx"),
		
		SYNC_LOSS_DELTA          ("portErrors.syncLoss"),
    	SIGNAL_LOSS_DELTA        ("portErrors.signalLoss"),
       	CLASS3_DISCARDS          ("portErrors.class3Discard"),
    	FRAME_TOO_LONG           ("portErrors.frameTooLong"),
    	FRAME_TOO_SHORT          ("portErrors.frameTooShort"),
		LINK_FAILURE             ("portErrors.linkFailure"),
		CRC_ERROR                ("portErrors.crc"),
		ERROR_TOTAL              ("portErrors.total"),
		ENC_IN_ERROR             ("portErrors.encIn"),
  	    ENC_OUT_ERROR            ("portErrors.encOut");
		


		/**
		 * Holds the storage key that getName returns.
		 */
		private String measurementType;

		PortMeasurementType(String measurementType) {
			this.measurementType = measurementType;
		}


		/**
		 * Returns the key string, not the constant name. For example, CRC_ERROR.getName() is
		 * "portErrors.crc", while CRC_ERROR.name() is "CRC_ERROR".
		 */
		public String getName( ) {
			return measurementType;
		}

		/**
		 * Because toString returns the key, string concatenation and logging show values such as
		 * "bbCreditZero.tx", but valueOf still expects the constant name, such as
		 * "TX_ZERO_BB_CREDIT".
		 */
		@Override
		public String toString(){
			return this.getName();
		}
	}

}
