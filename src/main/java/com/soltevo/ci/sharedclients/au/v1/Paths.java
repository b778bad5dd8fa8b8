/*
 * Builds au service REST paths; getAuLoginPath("t1") gives "/rest/v1/au/login/t1", with tenantId
 * appended as is.
 */
package com.soltevo.ci.sharedclients.au.v1;

public class Paths {
    public static final String BASE_AU_SERVICE_PATH = "/rest/v1/au";
    public static final String SIGN_CERTIFICATE_PATH = BASE_AU_SERVICE_PATH + "/cert/";

    public static String getAuLoginPath(String tenantId) {
        return BASE_AU_SERVICE_PATH + "/login/" + tenantId;
    }
}
