/*
 * Gives deprecated, abstract fallbacks for seven AuServiceApi methods, so a subclass overrides
 * only the calls it really serves. Five of them throw UnsupportedOperationException, which is
 * unchecked, so callers get it instead of the declared RequestException. signCertificate and
 * uploadZip instead return a value as if they had succeeded.
 */
package com.soltevo.ci.sharedclients.au.v1;

import com.soltevo.ci.sharedclients.au.v1.model.ApiAuAttribute;
import com.soltevo.ci.sharedclients.au.v1.model.ApiAuVersionConfig;
import com.soltevo.ci.sharedclients.au.v1.model.ApiCert;
import com.soltevo.ci.sharedlibs.http.RequestException;
import com.seldania.sanscreen.acquisition.framework.mgmt.security.TlsContext;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;

@Deprecated
public abstract class AuServiceApiDefault implements AuServiceApi {

    @Override
    public String auLogin(String tenantId, TlsContext tlsContext) throws RequestException {
        throw new UnsupportedOperationException();
    }

    @Override
    public ApiCert[] signCertificate(ApiCert acqCsr, TlsContext tlsContext) throws RequestException {
        // Returns a new zero-length array rather than null, so a caller looping over the signed
        // chain simply does nothing.
        return new ApiCert[0];
    }

    @Override
    public boolean uploadZip(File zipFile, String destZipFileName) throws RequestException {
        // Reports success without reading zipFile or destZipFileName, so a caller cannot tell this
        // apart from a real upload.
        return true;
    }

    @Override
    public ApiAuVersionConfig getAuVersionConfig(String tenantId, String auUuid, String platform)
        throws RequestException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Path downloadImageZip(String platform, String version, Path downloadDir, String prefix,
        String suffix) throws RequestException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateAuAttributes(String auUuid, Collection<ApiAuAttribute> attributes) throws RequestException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void connectToCiCluster(TlsContext tlsContext) throws RequestException {
        throw new UnsupportedOperationException();
    }
}
