/*
 * Opens one SSH session to the storage system and runs each per-object builder against it in a
 * fixed sequence, each one filling the shared model root. Try-with-resources closes the session
 * whether the sequence finishes or fails partway. An IOException from opening, running commands or
 * closing becomes a DataSourceErrorException of type INTERNAL_ERROR. A DataSourceErrorException
 * thrown by a builder passes through unchanged and skips the builders after it.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.command;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.IbmSvcCliFoundationPackage;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.transport.IbmSvcSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.io.IOException;

public class IbmSvcCliBuilder {

    /**
     * Column separator passed to every CLI command through -delim; each IbmSvcCommand string ends
     * with this value.
     */
    public static final String DELIMIT = "!";

    public void build(IbmSvcCliFoundationPackage foundationPackage, IbmSvcRoot modelRoot)
            throws DataSourceErrorException {
        try {
            try (IbmSvcSshClient sshClient = new IbmSvcSshClient(foundationPackage)) {
                sshClient.open();
                IbmSvcClusterBuilder.build(sshClient, modelRoot);
                // Cluster IPs are attached by looking up clusters already present in the model, so
                // this call has to follow the cluster builder.
                IbmSvcClusterIpBuilder.build(sshClient, modelRoot);
                IbmSvcNodeBuilder.build(sshClient, modelRoot);
                IbmSvcConstrollerBuilder.build(sshClient, modelRoot);
                IbmSvcEnclosureBuilder.build(sshClient, modelRoot);
                IbmSvcDriveBuilder.build(sshClient, modelRoot);
                IbmSvcMdiskBuilder.build(sshClient, modelRoot);
                IbmSvcMdiskGroupBuilder.build(sshClient, modelRoot);
                IbmSvcVdiskBuilder.build(sshClient, modelRoot);
                IbmSvcVdiskCopyBuilder.build(sshClient, modelRoot);
                IbmSvcHostBuilder.build(sshClient, modelRoot);
                IbmSvcPortFcBuilder.build(sshClient, modelRoot);
                IbmSvcTargetPortFcBuilder.build(sshClient, modelRoot);
                IbmSvcFcMapBuilder.build(sshClient, modelRoot);
                IbmSvcRcRelationshipBuilder.build(sshClient, modelRoot);
            }
        } catch (IOException ex) {
            // The exception message is used both as the error text and as the detail text.
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, ex.getMessage(),
                    ex.getMessage(), ex);
        }
    }
}
