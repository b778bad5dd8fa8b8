/*
 * Declares the remote operations of the acquisition server, which
 * AcquisitionServerSessionEjbHttpClient carries over HTTP. Data source audits are tracked by id:
 * createDsAudit returns a long that updateDsAudit, cancelDsAudit and closeDsAudit take as auditId.
 * The two rekeyDatasources overloads share one map shape, from data source id to String key to
 * attribute, so what the first returns can be passed to the second.
 */
package com.soltevo.acquisition.aquisitionserverside.interfaces.remote;

import com.soltevo.acquisition.aquisitionserverside.interfaces.data.AcquisitionServerException;
import com.soltevo.acquisition.aquisitionserverside.interfaces.data.AcquisitionUnit;
import com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceAttribute;
import com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceAuditDetail;

import java.util.List;
import java.util.Map;

/**
 * The acquisition server's session: deployment state, data source audits, acquisition unit audits
 * and the re-keying of data source credentials.
 */
public interface AcquisitionServerSession {

    /**
     * Types of a data source audit.
     */
    enum AuditType {
        ACQUIRING,
        SUCCESS,
        ERROR
    }

    /**
     * Commands the server sends to acquisition units as events.
     */
    enum Command {
        /**
         * The constant name is lower case, so name() gives restartAU exactly as written.
         */
        restartAU
    }

    boolean isAcquisitionDeployed();

    String getLoadedMetaDataVersion();

    AcquisitionUnit getAcquisitionUnitByUuid(String uuid);

    /**
     * Takes the acquisition unit id and an encoded public key, and returns attributes grouped
     * first by data source id.
     */
    Map<Long, Map<String, DataSourceAttribute>> rekeyDatasources(long auId, byte[] encodedPublicKey);

    boolean rekeyDatasources(long auId, byte[] encodedPublicKey, Map<Long, Map<String, DataSourceAttribute>> dsIdToAttributes);

    void reportAcquisitionUnitAudit(long auId, String status) throws AcquisitionServerException;

    long createDsAudit(long dataSourceId, String packageName, String message) throws AcquisitionServerException;

    void updateDsAudit(long auditId, AuditType type, String message) throws AcquisitionServerException;

    void cancelDsAudit(long auditId) throws AcquisitionServerException;

    void closeDsAudit(long auditId, AuditType type, String status, List<DataSourceAuditDetail> messages, long crc)
            throws AcquisitionServerException;

    void updateHostsPassword(String password) throws AcquisitionServerException;
}
