/*
 * Implements the whole AuServiceApi, as a concrete class must, yet every method throws
 * UnsupportedOperationException. It can stand wherever the interface type is needed, while any
 * actual call fails at once. Unlike the deprecated default base, even signCertificate and
 * uploadZip throw here instead of returning a harmless value. The exception is unchecked, so it
 * escapes through the declared RequestException or Exception clauses without callers having to
 * catch it.
 */
package com.soltevo.ci.sharedclients.au.v1.util;

import com.soltevo.ci.sharedclients.au.v1.AuServiceApi;
import com.soltevo.ci.sharedclients.au.v1.model.ApiAuAttribute;
import com.soltevo.ci.sharedclients.au.v1.model.ApiAuVersionConfig;
import com.soltevo.ci.sharedclients.au.v1.model.ApiCert;
import com.soltevo.ci.sharedlibs.http.RequestException;
import com.soltevo.oci.platform.health.interfaces.data.Health;
import com.seldania.sanscreen.acquisition.framework.mgmt.security.TlsContext;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

public class AuServiceStub implements AuServiceApi {
    @Override
    public String auLogin(String tenantId, TlsContext tlsContext) throws RequestException {
        throw new UnsupportedOperationException();
    }

    @Override
    public ApiCert[] signCertificate(ApiCert acqCsr, TlsContext tlsContext) throws RequestException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean uploadZip(File zipFile, String destZipFileName) throws RequestException {
        throw new UnsupportedOperationException();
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

    /**
     * Throws instead of answering false, so a caller cannot mistake the stub for an unmanaged
     * unit.
     */
    @Override
    public boolean isAuManuallyManaged(String auUuid) throws RequestException {
        throw new UnsupportedOperationException();
    }

    /**
     * Even an empty healthList is rejected, because the argument is never inspected.
     */
    @Override
    public void reportHealthInfo(List<Health> healthList) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getAcquisitionUnitIdByAuUuid(String auUuid) throws Exception {
        throw new UnsupportedOperationException();
    }
}
