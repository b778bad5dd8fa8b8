/*
 * For each configured cluster IP, collects the SVC model over SSH and turns it into a storage root
 * that is reported as foundation data. A separate connectivity test logs in and runs one cluster
 * info command. The foundation pass picks a builder from the recording version and the backup
 * command flag. It skips reporting while crawling and stores the transformed root in a per-cluster
 * summary object. Errors from each cluster are gathered and thrown together once every cluster has
 * been tried.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.IbmSvcCliRootBuilder;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.command.IbmSvcCliBuilder;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.command.IbmSvcCommand;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.config.IbmSvcCliFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.transform.IbmSvcTransform;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.transport.IbmSvcSshClient;
import com.seldania.sanscreen.acquisition.foundation.datasource.BaseStorageFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.FoundationUpdateHandler;
import com.seldania.sanscreen.acquisition.foundation.datasource.OriginatorProvider;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceLifeCycleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult.Result;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.RootFactory;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the foundation package of the IBM SVC CLI datasource.
 *
 */
public class IbmSvcCliFoundationPackage extends BaseStorageFoundationPackage<IbmSvcCliFoundationConfiguration, IbmSvcFoundationSummaryData>
        implements IbmSvcCliFoundationPackageMBean {
    /**
     * Property name used both to write the version into a live recording session and to read it
     * back from a simulation sample's description.
     */
    private static final String RECORDING_VERSION_KEY = "RecordingVersion";
    /**
     * Live runs always write this value, so an empty version can only come from a simulation whose
     * recording lacks the property.
     */
    private static final String RECORDING_VERSION = "1";

    public IbmSvcCliFoundationPackage(BaseDataSource dataSource, IbmSvcCliFoundationConfiguration configuration,
            DataSourceLifeCycleListener dataSourceLifeCycleListener, DataSourceSampleListener dataSourceSampleListener,
            FoundationUpdateHandler foundationUpdateHandler, OriginatorProvider originatorProvider) {
        super(dataSource, configuration, dataSourceLifeCycleListener, dataSourceSampleListener, foundationUpdateHandler, originatorProvider);
    }

    /**
     * Returns one result per step that was attempted: one FAILED entry if login fails, otherwise a
     * login PASSED entry plus a result for the test command.
     */
    @Override
    protected List<PackageTestResult> doTest() throws DataSourceErrorException {
        List<PackageTestResult> testResults = new ArrayList<>();
        // Try-with-resources closes the SSH client on every path, including the early return after
        // a failed login; an IOException from the resource block adds a FAILED result.
        try (IbmSvcSshClient sshClient = new IbmSvcSshClient(this)) {
            try {
                sshClient.open();
                testResults.add(new PackageTestResult(Result.PASSED, "Successfully logged into device"));
            } catch (DataSourceErrorException exception) {
                testResults.add(new PackageTestResult(Result.FAILED, "Failed to log into device"));

                // Returning here skips the command step, because it cannot run without a session.
                return testResults;
            }

            try {
                // Running and parsing a real command checks more than login alone.
                sshClient.executeCommandWithParsingSummary(IbmSvcCommand.SVCINFO_LSCLUSTER.getCommand());
                testResults.add(new PackageTestResult(Result.PASSED, "Successfully executed test command on device"));
            } catch (DataSourceErrorException exception) {
                testResults.add(new PackageTestResult(Result.FAILED, "Failed to execute test command on device"));
            }
        } catch (IOException e) {
            testResults.add(new PackageTestResult(Result.FAILED, "Failed to execute test command on device"));
        }

        return testResults;
    }

    protected void doStart() {
        // No implementation required
    }

    protected void doStop() {
        // No implementation required
    }

    protected void doFoundation() throws SchemaException, FrameworkException, DataSourceErrorException {
        IbmSvcCliFoundationConfiguration configuration = getConfiguration();
        String[] clustersIPs = configuration.getClusterIPs();

        // Sized to the number of cluster IPs so that one failing cluster does not stop the others.
        AggregatedDataSourceErrorsException ae = new AggregatedDataSourceErrorsException(clustersIPs.length);
        RootFactory rootFactory = new RootFactory(configuration.getDataSourceName());

        for (String ip : clustersIPs) {
            long originatorID = getOriginatorID(ip, configuration.getDataSourceName() + "-" + ip);
            // A fresh summary per IP, so each reported foundation carries only that cluster's key.
            IbmSvcFoundationSummaryData performanceContext = new IbmSvcFoundationSummaryData(ip);

            try {
                IbmSvcRoot modelRoot = new IbmSvcRoot(this, ip);
                modelRoot.setRecordingVersion(getRecordingVersion());
                // When live the version is always "1", so the backup-based builder runs only if
                // the backup command is enabled; in simulation a missing or empty recorded version
                // also selects it.
                if(StringUtils.isEmpty(getRecordingVersion()) || configuration.isSvcBackupCommandEnabled()) {
                    IbmSvcCliRootBuilder rootBuilder = new IbmSvcCliRootBuilder(this, modelRoot);
                    rootBuilder.buildRoot(ip);
                    // Deletion follows buildRoot, which must finish with the backup file first.
                    rootBuilder.deleteCorrectedSvcBackupFile();
                } else {
                    IbmSvcCliBuilder cliBuilder = new IbmSvcCliBuilder();
                    cliBuilder.build(this, modelRoot);
                }

                // While crawling, the model is still built but nothing is transformed or reported.
                if(!isCrawling()) {
                    reportModelData(modelRoot);

                    IbmSvcTransform transform = new IbmSvcTransform();
                    StorageRoot odata2 = transform.doTransform(rootFactory, originatorID, modelRoot, ip, performanceContext);
                    // Must come after the transform and before reporting, so the summary already
                    // holds the storage key, LUN names, volume names and pool disk ids.
                    performanceContext.setODataRoot(odata2);

                    reportFoundationData(odata2, null, performanceContext);
                }
            } catch (DataSourceErrorException dsae) {
                // Only DataSourceErrorException is collected per IP; a SchemaException or
                // FrameworkException leaves the loop at once and skips the remaining clusters.
                ae.addException(dsae, ip);
            }
        }

        if (ae.hasExceptions()) {
            throw ae;
        }
    }

    /**
     * Called twice per cluster; when live, each call writes the property to the recording session
     * again.
     */
    private String getRecordingVersion() {
        if(isSimulating()) {
            IbmSvcCliFoundationConfiguration configuration = getConfiguration();
            return configuration.getSimulationSession().getRootSample().getDescription().getProperty(RECORDING_VERSION_KEY);
        } else {
            getRecordingSession().setRecordingProperty(RECORDING_VERSION_KEY, RECORDING_VERSION);
            return RECORDING_VERSION;
        }
    }
}
