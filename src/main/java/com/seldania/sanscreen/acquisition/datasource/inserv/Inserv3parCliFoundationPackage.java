/*
 * Discovers a single 3PAR array over its SSH command line. The connection test runs showversion.
 * The foundation pass logs in, lets InservModelBuilder fill an InServ3PARModelRoot, then has
 * InservTransform map that model into a StorageRoot, which is reported together with summary data.
 * The model root is the state handed from builder to transform to summary. Data-source errors are
 * gathered during collection and rethrown only after the SSH session has been logged out.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv;

import com.seldania.sanscreen.acquisition.datasource.inserv.builders.InservModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.inserv.config.Inserv3parCliFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.InServ3PARModelRoot;
import com.seldania.sanscreen.acquisition.datasource.inserv.transform.InservTransform;
import com.seldania.sanscreen.acquisition.foundation.datasource.BaseStorageFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.FoundationUpdateHandler;
import com.seldania.sanscreen.acquisition.foundation.datasource.OriginatorProvider;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceLifeCycleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.RootFactory;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;
import com.seldania.sanscreen.acquisition.ssh.client.SSHDataSourceTestUtils;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.DefaultRecordingStreamsProvider;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.RecordingSSHClient;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.SSHClientFactory;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.SSHClientFactoryExecuteUsingInteractiveShell;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.SSHClientFactoryJSCH;

import java.util.List;

public final class Inserv3parCliFoundationPackage extends BaseStorageFoundationPackage<Inserv3parCliFoundationConfiguration, Inserv3parCliFoundationSummaryData> implements Inserv3parCliFoundationPackageMBean {

    public Inserv3parCliFoundationPackage(final BaseDataSource dataSource, final Inserv3parCliFoundationConfiguration configuration, final DataSourceLifeCycleListener dataSourceLifeCycleListener, final DataSourceSampleListener dataSourceSampleListener, final FoundationUpdateHandler foundationUpdateHandler, final OriginatorProvider originatorProvider) {
        super(dataSource, configuration, dataSourceLifeCycleListener, dataSourceSampleListener, foundationUpdateHandler, originatorProvider);
    }

    @Override
    protected List<PackageTestResult> doTest() throws FrameworkException, DataSourceErrorException {
        // Succeeds only if login works and the trimmed output of showversion -a begins with
        // "Release version"; the configured timeout is in seconds, so it is multiplied by 1000,
        // e.g. 30 becomes 30000.
        return SSHDataSourceTestUtils.testSSHLoginAndCommand(getConfiguration(), "showversion -a", new SSHDataSourceTestUtils.CommandValidation() {
            @Override
            public boolean isValid(final CommandResult result) {
                return result.getOutput().trim().startsWith("Release version");
            }
        }, false, null, configuration.getTimeoutSeconds() * 1000);
    }

    /**
     * No setup or teardown is done here, because the SSH session is opened and closed entirely
     * within doFoundation.
     */
    @Override
    protected void doStart() throws FrameworkException {
    }

    @Override
    protected void doStop() {
    }

    @Override
    protected void doFoundation() throws SchemaException, FrameworkException, DataSourceErrorException {
        final Inserv3parCliFoundationConfiguration.SSHType sshType = getConfiguration().getSshType();
        final String[] clustersIPs = getConfiguration().getClusterIPs();

        // Only one array address is handled: more than one configured cluster IP fails at once as
        // a configuration error, before any connection is made.
        if (clustersIPs.length > 1) {
            EnhancedErrorDetail eed = new EnhancedErrorDetail("multipleIP_notSupported.html", "multipleIP_notSupported.html");
            eed.addParam("ip", getConfiguration().getIP());
            throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.CONFIGURATION, "Multiple IPs are not supported.", eed);
        }

        final AggregatedDataSourceErrorsException ae = new AggregatedDataSourceErrorsException(clustersIPs.length);

        final InservTransform transform = new InservTransform(this);

        // The connection target comes from getIP, trimmed of surrounding whitespace, and is also
        // the key that a collection failure is recorded under.
        String ip = getConfiguration().getIP().trim();

        RecordingSSHClient sshClient = null;

        InServ3PARModelRoot modelRoot = new InServ3PARModelRoot(getLogPrefix());

        boolean failed = false;
        try {
            SSHClientFactory sshClientFactory;
            // INTERACTIVE runs commands through an interactive shell that waits for the banner for
            // up to the configured seconds times 1000; every other SSH type uses the JSCH factory.
            switch (sshType) {
                case INTERACTIVE:
                    sshClientFactory = new SSHClientFactoryExecuteUsingInteractiveShell(getConfiguration().getBannerTimeoutSeconds() * 1000);
                    break;
                default:
                    sshClientFactory = new SSHClientFactoryJSCH();
                    break;
            }
            sshClient = new RecordingSSHClient(getLogPrefix(), sshClientFactory,
                    new DefaultRecordingStreamsProvider(this), isSimulating(), getConfiguration().getAttempts());
            // Logs in on the standard SSH port 22, with the same seconds-to-milliseconds timeout
            // conversion as the test.
            sshClient.login(getConfiguration().getUser(), getConfiguration().getPassword(), ip, 22, configuration.getTimeoutSeconds() * 1000);

            final InservModelBuilder builder = new InservModelBuilder(this, ip, sshClient, sshType, modelRoot);
            builder.buildRoot();
        } catch (final DataSourceErrorException dsae) {
            failed = true;
            ae.addException(dsae, ip);
        } finally {
            // sshClient is still null if the factory or client construction threw, so logout is
            // skipped in that case.
            if (sshClient != null) {
                sshClient.logout();
            }
        }

        // Reporting happens only after a successful collection outside crawling; a crawl that
        // succeeds reports nothing and throws nothing.
        if (!failed && !isCrawling()) {
            reportModelData(modelRoot);
            RootFactory rootFactory = new RootFactory(dataSource.getConfiguration().getDataSourceName());

            final String sn = modelRoot.get3ParInstance().getSerialNumber();
            // The originator comes from the array serial number, with a second argument of data
            // source name, hyphen and serial, e.g. data source "ds1" with serial "1234" gives
            // "ds1-1234".
            final StorageRoot storageRoot = rootFactory.createStorageRoot(getOriginatorID(sn, dataSource.getConfiguration().getDataSourceName() + '-' + sn), "3par");

            transform.doTransform(modelRoot, storageRoot);

            // The summary is built after the transform because it reads the storage that the
            // transform put into storageRoot; the model is then dropped before reporting.
            final Inserv3parCliFoundationSummaryData foundationSummaryData = new Inserv3parCliFoundationSummaryData(storageRoot, modelRoot.get3ParInstance());
            modelRoot = null; // allow model to be GC'd.

            reportFoundationData(storageRoot, null, foundationSummaryData);
        } else {
            // On failure, the recorded error is rethrown inside the aggregate, so it surfaces only
            // after logout has happened.
            if (ae.hasExceptions()) {
                throw ae;
            }
        }
    }

}
