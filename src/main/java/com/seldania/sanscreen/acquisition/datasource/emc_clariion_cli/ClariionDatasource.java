/*
 * Collects a Clariion storage system's configuration through its CLI and reports it in two phases:
 * first as a device model, then as an OData storage root. doFoundation drives the run. It creates
 * one RecordingsHandler, buildDeviceModel retrieves the recordings and fills a ClariionModelRoot,
 * and transformDeviceModel converts that model into a StorageRoot. The handler's readers are
 * closed whatever happens. Outside standalone mode, the transform gets the identify session, and
 * each LUN's uid-to-internal-number map is sent to the server and added to the recording. doTest
 * checks reachability and the CLI executable without building anything.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli;

import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.builders.ClariionModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.builders.RecordingsHandler;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.config.ClariionConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionBaseLUN;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionInstance;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionModelRoot;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.transform.ClariionTransform;
import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.BaseStorageFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.FoundationUpdateHandler;
import com.seldania.sanscreen.acquisition.foundation.datasource.OriginatorProvider;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceLifeCycleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.identify.AcqIdentifyException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.RootFactory;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;
import com.seldania.sanscreen.acquisition.sessions.IdentifySessionEjbHttpClient;
import com.seldania.sanscreen.acquisition.util.common.DataSourceTestUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * EMC Clariion Datasource is a device driver for EMC Clariion Storage Systems.
 * Communication to the storage is done by the CLI.
 */
public class ClariionDatasource extends BaseStorageFoundationPackage<ClariionConfiguration, ClariionStorageFoundationSummaryData> implements ClariionDatasourceMBean
{
    /**
     * Constructs a ClariionDatasource.
     *
     * @param configuration        The configuration.
     */
    @SuppressWarnings("WeakerAccess")
    public ClariionDatasource(BaseDataSource dataSource,
                              ClariionConfiguration configuration,
                              DataSourceLifeCycleListener dataSourceLifeCycleListener,
                              DataSourceSampleListener dataSourceSampleListener,
                              FoundationUpdateHandler foundationUpdateHandler,
                              OriginatorProvider originatorProvider) {
        // The class keeps no state of its own; everything is handed to the base package, which
        // supplies getConfiguration, isCrawling and the report methods used below.
        super(dataSource, configuration, dataSourceLifeCycleListener, dataSourceSampleListener, foundationUpdateHandler, originatorProvider);
    }

    /**
     * Tests a Clariion configuration.
     *
     * @param configuration a Clariion configuration.
     * @return a list of test results of type {@link PackageTestResult}.
     */
    @SuppressWarnings("WeakerAccess")
    public static List<PackageTestResult> doTest(ClariionConfiguration configuration)
    {
        // The capacity of 3 matches the most results this method can add: primary ping, optional
        // secondary ping and the CLI test.
        List<PackageTestResult> results = new ArrayList<>(3);

        // Start with pings
        results.add(DataSourceTestUtils.ping(configuration.getPrimaryIP()));
        // A null or empty secondary IP is skipped, so a configuration with only a primary IP
        // yields two results instead of three.
        if (StringUtils.isNotEmpty(configuration.getSecondaryIP()))
        {
            results.add(DataSourceTestUtils.ping(configuration.getSecondaryIP()));
        }

        // The CLI test is added whether or not the pings succeeded, because each check is
        // independent and none of them stops the others.
        results.add(DataSourceTestUtils.testCliExecutable(configuration.getCliPath(), configuration.getSecureCliExecutable()));

        return results;
    }

    @Override
    protected List<PackageTestResult> doTest()
    {
        // Delegates to the static overload so the same checks can run on a bare configuration
        // without constructing a datasource.
        return doTest(getConfiguration());
    }

    @Override
    protected void doStart()
    {
        // The manage URL always uses the primary IP over plain http; the secondary IP is not used
        // here.
        setManageURL("http://" + getConfiguration().getPrimaryIP());
    }

    /**
     * Nothing to release here, because the readers opened during a run are closed at the end of
     * doFoundation.
     */
    @Override
    protected void doStop() {
    }

    /**
     * Performs the foundation of a Clariion storage.
     *
     * @throws SchemaException
     * @throws FrameworkException
     */
    @Override
    protected void doFoundation() throws SchemaException, FrameworkException, DataSourceErrorException {
        // One handler serves both phases. It is created before the try so the finally block can
        // always reach it.
        RecordingsHandler recordingsHandler = new RecordingsHandler(this, configuration, getRecordingSample());

        try {

            // Phase 1
            ClariionModelRoot clariionModelRoot = buildDeviceModel(this, getConfiguration(), recordingsHandler);
            // When crawling, the run ends after the model is built, and neither model nor
            // foundation data is reported; the finally block still closes the readers.
            if (isCrawling())
            {
                return;
            }
            // Model data is reported before phase 2, so it is already reported even if the
            // transformation later throws.
            reportModelData(clariionModelRoot);

            // Phase 2
            StorageRoot clariionOdataRoot = transformDeviceModel(this, recordingsHandler, clariionModelRoot);
            // The summary is computed from the same root being reported, so its storage key and
            // volume names match the data sent.
            reportFoundationData(clariionOdataRoot, null, new ClariionStorageFoundationSummaryData(clariionOdataRoot));

        } finally {
            // Runs on normal completion, on the crawling return and on any exception, so readers
            // never outlive a foundation run.
            recordingsHandler.closeReaders();
        }
    }

    /**
     * Build clariion device model
     *
     * @param foundationPackage
     * @param clariionConfiguration
     * @param recordingsHandler
     * @return clariion device model
     * @throws DataSourceErrorException
     * @throws FrameworkException
     * @throws SchemaException
     */
    public static ClariionModelRoot buildDeviceModel(BaseFoundationPackage foundationPackage,
                                               ClariionConfiguration clariionConfiguration,
                                               RecordingsHandler recordingsHandler) throws DataSourceErrorException, FrameworkException, SchemaException {
        // Each of the three null checks fails with INTERNAL_ERROR before any recording is
        // retrieved.
        if (foundationPackage == null) {
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INTERNAL_ERROR, "no foundation package specified", null);
        }

        if (clariionConfiguration == null) {
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INTERNAL_ERROR, "no CLARiiON Configuration specified", null);
        }

        if (recordingsHandler == null) {
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INTERNAL_ERROR, "no CLARiiON recordings handler specified", null);
        }

        // Recordings must be retrieved first, because the model builder below reads its input
        // through this handler.
        recordingsHandler.retrieveRecordings();

        ClariionModelRoot modelRoot = new ClariionModelRoot(foundationPackage.getLogPrefix());
        ClariionModelBuilder modelBuilder = new ClariionModelBuilder(modelRoot, recordingsHandler, clariionConfiguration);
        // buildRoot fills modelRoot in place, which is why the same object created above is
        // returned.
        modelBuilder.buildRoot();

        return modelRoot;
    }

    /**
     * Transforms a clariion device model to OData
     *
     * @param foundationPackage
     * @param recordingsHandler
     * @param modelRoot
     * @return storage root
     * @throws DataSourceErrorException
     * @throws FrameworkException
     * @throws SchemaException
     */
    public static StorageRoot transformDeviceModel(BaseFoundationPackage foundationPackage,
                                                   RecordingsHandler recordingsHandler,
                                                   ClariionModelRoot modelRoot) throws DataSourceErrorException, FrameworkException, SchemaException {
        if (foundationPackage == null) {
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INTERNAL_ERROR, "no foundation package specified", null);
        }

        if (recordingsHandler == null) {
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INTERNAL_ERROR, "no CLARiiON recordings handler specified", null);
        }

        if (modelRoot == null) {
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INTERNAL_ERROR, "no CLARiiON device model specified", null);
        }

        IdentifySessionEjbHttpClient identifySession;
        // In case not running as part of DataCollector - all session has to be null
        if (ServiceManager.getInstance().isStandalone()) {
            identifySession = null;
        }
        else {
            identifySession = ServiceManager.getInstance().getCommunicationManager().getIdentifySession();
        }

        // Phase 2
        RootFactory rootFactory = new RootFactory(foundationPackage.getConfiguration().getDataSourceName());

        String originatorKey = modelRoot.getOriginatorKey();
        // The originator id is resolved from the model's key, and the same key is set on the root,
        // so the id and the key stay paired.
        long originatorId = foundationPackage.getOriginatorID(originatorKey);
        StorageRoot storageRoot = rootFactory.createStorageRoot(originatorId, "CLARiiON CLI");
        storageRoot.setOriginatorKey(originatorKey);

        ClariionTransform transform = new ClariionTransform();
        transform.doTransform(recordingsHandler, modelRoot, storageRoot, identifySession);

        // send to server Storage Info and List of luns and their ID to Sample
        if (!ServiceManager.getInstance().isStandalone())
        {
            sendStorageAndVolumeInfoToServer(recordingsHandler, modelRoot.getInstance(), identifySession);
        }

        return storageRoot;
    }

    /**
     * Sends storage and Volume information to server.
     *
     * @param recordingsHandler
     * @param instance
     * @param identifySession
     * @throws DataSourceErrorException
     */
    private static void sendStorageAndVolumeInfoToServer(RecordingsHandler recordingsHandler, ClariionInstance instance, IdentifySessionEjbHttpClient identifySession) throws DataSourceErrorException {
        String storageUID =  instance.getStorageUid();
        String storageSN = instance.getSerialNumber();
        Collection<ClariionBaseLUN> luns = instance.getAllLuns().values();

        try {
            // The map goes from LUN uid to internal LUN number. If two LUNs share a uid, the later
            // one overwrites the earlier entry.
            Map<String, String> serverMap = new HashMap<>(luns.size());
            for (ClariionBaseLUN lun : luns) {
                serverMap.put(lun.getUid(), lun.getInternalLUNNumber());
            }
            // The storage identity is sent before the volume map. If either session call throws
            // AcqIdentifyException, the remaining steps, including the recording update, are
            // skipped.
            identifySession.setStorageIp(storageUID, storageSN);
            identifySession.setVolumeIdentifierToName(storageUID, serverMap);
            recordingsHandler.addLocalVolumeUidMapToRecording(storageUID, storageSN, serverMap);
        } catch (AcqIdentifyException e) {
            // The identify failure is kept as the cause and reported as FAILED_TO_SEND_TO_SERVER,
            // so it propagates out of transformDeviceModel and doFoundation.
            throw new DataSourceErrorException(DataSourceErrorType.FAILED_TO_SEND_TO_SERVER, "Could not communicate Volume and Storage information to server", null, e);
        }
    }
}
