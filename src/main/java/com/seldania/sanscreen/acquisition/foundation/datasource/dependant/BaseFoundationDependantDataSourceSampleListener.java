/*
 * Links each sampling cycle of a foundation-dependant package to an audit session. startingSample
 * opens a session unless the package suppresses auditing or is still waiting for foundation
 * initialization. The success and failure callbacks then set the final status, finishedSample
 * closes the session and canceledSample cancels it. One AuditSession, built in the constructor, is
 * reused for every cycle. recordingSessionDone uploads a recording ZIP only when a recording
 * exists and reporting is requested.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource.dependant;

import com.soltevo.acquisition.aquisitionserverside.interfaces.remote.AcquisitionServerSession;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.AuditSession;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * A {@link com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener}
 * for foundation dependant DataSources.
 */
public class BaseFoundationDependantDataSourceSampleListener implements DataSourceSampleListener {
    private static final Logger logger = Logger.getLogger(BaseFoundationDependantDataSourceSampleListener.class);
    private final PackageConfiguration packageConfiguration;
    /**
     * Built from the package configuration and shared by every create, update, close and cancel
     * call across cycles.
     */
    private final AuditSession auditSession;

    /**
     * Constructor
     */
    public BaseFoundationDependantDataSourceSampleListener(PackageConfiguration packageConfiguration) {
        this.packageConfiguration = packageConfiguration;
        auditSession = new AuditSession(packageConfiguration);
    }

    @Override
    public void recordingSessionDone(BaseDataSource dataSource, PollingPackage aPackage, File recordingSession, boolean shouldReport) throws FrameworkException {
        try {
            // A null recording means nothing was recorded, and a false shouldReport keeps the file
            // local, so both cases skip the upload.
            if (recordingSession != null) {
                if (shouldReport) {
                    ServiceManager.getInstance().getLogsManager().
                            sendZipToServer(ServiceManager.getInstance().getAcquisitionUnitManager().
                                    getAcquisitionUnitName(), recordingSession);
                }
            }
        } catch (Exception e) {
            // Any exception from the upload, runtime ones included, is rethrown as
            // FrameworkException with the cause kept.
            throw new FrameworkException("Failed to send ZIP file: " + e.getMessage(), e);
        }
    }

    @Override
    public void startingSample(BaseDataSource dataSource, PollingPackage pollType) {
        // Suppression is checked only here; the later callbacks still call update, close or cancel
        // on the audit session.
        if (suppressAudit(pollType)) {
            return;
        }

        String packageName = packageConfiguration.getPackageName();
        // The package is looked up on the data source by the configured name, not taken from
        // pollType; while it waits for foundation initialization, no session is opened for this
        // sample.
        com.seldania.sanscreen.acquisition.framework.datasource.Package p = dataSource.getPackage(packageName);
        if (p instanceof BaseFoundationDependantPackage && ((BaseFoundationDependantPackage) p).isWaitingForFoundationInitialization()){
            return;
        }
        auditSession.createSession("Acquiring device");
    }

    @Override
    public void sampleSuccessful(BaseDataSource dataSource, PollingPackage aPackage) throws FrameworkException {
        logger.info(aPackage.getLogPrefix() + " - sampleSuccessful");
        auditSession.updateFinalStatus(AcquisitionServerSession.AuditType.SUCCESS, "Success");
    }

    @Override
    public void sampleFailed(BaseDataSource dataSource, PollingPackage aPackage, DataSourceErrorException e) {
        auditSession.updateFinalStatus(e);
    }

    @Override
    public void sampleFailed(BaseDataSource dataSource, PollingPackage aPackage, Throwable e) {
        logger.error(aPackage.getLogPrefix() + " - Unhandled exception: " + e.getMessage(), e);
        // Unexpected throwables are wrapped as INTERNAL_ERROR so the audit gets a status like
        // other failures; the message names the package and the detail carries the log prefix.
        auditSession.updateFinalStatus(
            new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
                "Package " +aPackage.getPackageName()+ " Failed with error:" + e.getMessage(),
                aPackage.getLogPrefix() + " - Unhandled exception: " + e.getMessage(), e));
    }

    @Override
    public void finishedSample(BaseDataSource dataSource, PollingPackage aPackage, BaseDataSource.PollStatus pollStatus) throws FrameworkException {
        auditSession.closeSession(aPackage);
    }

    @Override
    public void canceledSample(BaseDataSource dataSource, PollingPackage aPackage) throws FrameworkException {
        auditSession.cancelSession();
    }

    private static boolean suppressAudit(PollingPackage aPackage) {
        // Packages of any other type never suppress auditing.
        if (!(aPackage instanceof BaseFoundationDependantPackage)) {
            return false;
        }
        return ((BaseFoundationDependantPackage)aPackage).suppressAudit();
    }


}
