/*
 * Builds the errors raised when a Brocade switch answers a FOS command with a chassis-role or
 * no-fabric response. Both factories attach an EnhancedErrorDetail that names a help page, the
 * data source name and a title constant. Each adds the switch IP and the message text as
 * parameters and returns an INCONSISTENT_DATA exception without throwing it.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.util;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;

public class BrocadeCliUtil {

	/**
	 * Title strings passed to EnhancedErrorDetail alongside the help page names.
	 */
	public static final String INVALIDCHASSISROLE = "Invalid Chassis Role";
	public static final String NO_FABRIC = "No Fabric";

	public static DataSourceErrorException generateInvalidChassisRoleError(String ip, String datasourceName, String command) {
		String error = "Cloud Insights received \"Invalid Chassis Role\" in response to FOS command \"" + command + "\"";
		EnhancedErrorDetail eed = new EnhancedErrorDetail("invalidChassisRole.html",
				datasourceName, INVALIDCHASSISROLE);
        eed.addParam("IP", ip);
        eed.addParam("errorDetails", error);
		return DataSourceErrorException.createWithEnhanced(DataSourceErrorType.INCONSISTENT_DATA, error, eed);

	}

	/**
	 * The caller must throw the returned exception; this method only builds it.
	 */
	public static DataSourceErrorException generateNoFabricError(String ip, String datasourceName){
		String error = String.format("Switch %s responds to \"fabricshow\" with \"no fabric\". This device is not " +
		                             "discoverable until it has fabric functionality enabled.", ip);
		EnhancedErrorDetail eed = new EnhancedErrorDetail("noFabric.html",
				datasourceName, NO_FABRIC);
		eed.addParam("IP", ip);
		eed.addParam("errorDetails", error);
		return DataSourceErrorException.createWithEnhanced(DataSourceErrorType.INCONSISTENT_DATA, error, eed);
	}
}
