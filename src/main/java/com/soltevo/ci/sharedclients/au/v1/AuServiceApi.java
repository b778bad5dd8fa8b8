/*
 * Contract for the au service: a tenant login returning a string, and certificate signing
 * returning certificates.
 */
package com.soltevo.ci.sharedclients.au.v1;

import com.soltevo.ci.sharedclients.au.v1.model.ApiCert;
import com.soltevo.ci.sharedlibs.http.RequestException;

public interface AuServiceApi {

    String auLogin(String tenantId) throws RequestException;

    ApiCert[] signCertificate(ApiCert csr) throws RequestException;
}
