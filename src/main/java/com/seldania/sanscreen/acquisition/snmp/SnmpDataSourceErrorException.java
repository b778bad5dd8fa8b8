/*
 * Represents a failure to read data from an SNMP device. Every constructor gives it the
 * RETRIEVE_DATA_FROM_DEVICE type. Only the template constructor builds an EnhancedErrorDetail and
 * sets the device key. The error code is 0 until setErrorCode is called; noSuchObject (20) is one
 * defined value.
 */
package com.seldania.sanscreen.acquisition.snmp;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;

public class SnmpDataSourceErrorException  extends DataSourceErrorException  {
	
	/**
	 * error code for an object missing from the result
	 */
	public static final int noSuchObject = 20;
	
	EnhancedErrorDetail errorDetail; 
	
	private int errorCode=0;
	
	public SnmpDataSourceErrorException(String template, String deviceKey, String logMessage) { 
		super(); 
		setType(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE);
		setLogMessage(logMessage);
		errorDetail = new EnhancedErrorDetail(template, deviceKey, logMessage);
		setEnhancedErrorDetail(errorDetail);
		setDeviceKey(deviceKey);
	}
	
	public SnmpDataSourceErrorException(String message){
		// The single message is used as both the GUI text and the log text.
		this(message, message);
	}
	
	public SnmpDataSourceErrorException(String guiMessage, String logMessage) {
		super(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, guiMessage, logMessage);
	}

	/**
	 * <p>
	 * Add error detail param.
	 * <p>
	 * 
	 * @param name - parameter name 
	 * @param value - parameter value
	 */
	public void addParam(String name, String value){
		// errorDetail is assigned only by the three-argument template constructor, so call this
		// only on exceptions created that way.
		errorDetail.addParam(name, value);
		
	}
	
	/**
	 * 
	 * @return error code
	 */
	public int getErrorCode(){
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	

}
