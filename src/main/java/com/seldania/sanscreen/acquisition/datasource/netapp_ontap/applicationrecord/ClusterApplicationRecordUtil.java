/*
 * Derives the cloud endpoint and the tenant id from the "codebase" system property.
 * getCloudEndpointUrl returns the property, or an empty string when it is unset. getTenantId takes
 * the first label of that URL's host. A missing property, a malformed URL or a host without a dot
 * each give an empty string, never null.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.applicationrecord;

import com.google.common.base.Strings;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

public class ClusterApplicationRecordUtil {

	private static final Logger logger = Logger.getLogger(ClusterApplicationRecordUtil.class);
	public static final String EMPTY_STRING = "";
	
    public static String getCloudEndpointUrl() {
        String baseURL = System.getProperty("codebase");
        return baseURL != null ? baseURL : EMPTY_STRING;
    }

	public static String getTenantId() {
		String url = getCloudEndpointUrl();
		String fqdn;
		if (!Strings.isNullOrEmpty(url)) {
			try {
				URL baseUrl = new URL(url);
				fqdn = baseUrl.getHost();
				// A host with no dot, such as a bare machine name, has no first label to cut off,
				// so an empty string is returned.
				if (Strings.isNullOrEmpty(fqdn) || fqdn.contains(".") == false) {
					return EMPTY_STRING;
				}
				// Keeps the text before the first dot, e.g. host "abc.region.test" gives tenant id
				// "abc".
				return fqdn.substring(0, fqdn.indexOf("."));
			} catch (MalformedURLException ex) {
				logger.error("Failed to get host name from base url", ex);
			}
		}
		return EMPTY_STRING;
	}

}
