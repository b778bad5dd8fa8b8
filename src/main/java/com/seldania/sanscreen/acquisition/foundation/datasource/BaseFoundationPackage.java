/*
 * Base for polling packages that collect a device's inventory as OData2 XML and write it into the
 * current recording sample. Each report marshals the root to a file and fingerprints it with two
 * CRC32 sums, one over all attribute values and one that skips attributes listed as dynamic. The
 * comparison labels the report as unchanged, dynamic-only, fully changed or unparsable, and the
 * data also yields capacity samples in GiB for the update handler and summary listeners. The
 * instance registers as a sample listener on its data source: startingSample resets per-sample
 * flags, reports accumulate them, and finishedSample uses them to decide whether to build a
 * recording, phone it home, and which earlier recording to delete. Per-originator CRC state lives
 * in a map that survives across samples.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.seldania.acqutil.CrcCalculator;
import com.seldania.sanscreen.acquisition.common.LogsManagerUtils;
import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.common.XmlObjectReporter;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataWrapper;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.BasePollingPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorRuntimeException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceLifeCycleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileOutputStream;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.scheduler.SchedulerTask;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSample;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSession;
import com.seldania.sanscreen.acquisition.framework.recordings.SingleSampleRecordingSession;
import com.seldania.sanscreen.acquisition.performance.math.ByteUnit;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.samples.server.PerformanceData;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerDataStoreSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerDataStoreSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerInternalVolumeSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerInternalVolumeSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerQtreeSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerQtreeSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStoragePoolDiskSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStoragePoolSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageVirtualMachineSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageVirtualMachineSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVirtualDiskSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVirtualDiskSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVirtualMachineSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVirtualMachineSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVolumeSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVolumeSampleSet;
import com.seldania.sanscreen.acquisition.reflect.MarshallingUtil;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;
import com.seldania.sanscreen.acquisition.schema.ExtendedAttribute;
import com.seldania.sanscreen.acquisition.schema.ExtendedCapacityAsTimeSeries;
import com.seldania.sanscreen.acquisition.schema.Root;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.DataStore;
import com.seldania.sanscreen.acquisition.schema.odata2.InternalVolume;
import com.seldania.sanscreen.acquisition.schema.odata2.InternalVolumeCapacity;
import com.seldania.sanscreen.acquisition.schema.odata2.OData2Root;
import com.seldania.sanscreen.acquisition.schema.odata2.Qtree;
import com.seldania.sanscreen.acquisition.schema.odata2.Quota;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePool;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePoolCapacity;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageVirtualMachine;
import com.seldania.sanscreen.acquisition.schema.odata2.VirtualDisk;
import com.seldania.sanscreen.acquisition.schema.odata2.VirtualMachine;
import com.seldania.sanscreen.acquisition.schema.odata2.VirtualizationRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.Volume;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeCapacity;
import com.seldania.util.Capacity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.zip.CRC32;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseFoundationPackage<C extends FoundationConfiguration, FSD extends FoundationSummaryData> extends BasePollingPackage<C>  implements BaseFoundationPackageMBean, DataSourceSampleListener {

    public static final String PACKAGE = "foundation";
    private static final Logger logger = Logger.getLogger(BaseFoundationPackage.class);
    /**
     * Property value is a number of days multiplied by the milliseconds in a day, so the default
     * "1" gives 86400000 ms. A value of "0" makes every finished sample count as having waited
     * long enough. A non-numeric value makes Long.parseLong throw while the class initializes.
     */
    private static final long phoneHomeRecordingFrequency = 86400000L * Long.parseLong(ServiceManager.getInstance().getProperty("FOUNDATION_RECORDING_FREQUENCY_DAYS", "1"));
    /**
     * Boolean.parseBoolean yields true only for "true" in any case, so any other value turns this
     * off. When on, a recording that is built but not phoned home is kept only until the next
     * finished sample replaces it.
     */
    private static final boolean minimizeFoundationRecording = Boolean.parseBoolean(ServiceManager.getInstance().getProperty("MINIMIZE_FOUNDATION_RECORDING", "true"));
    private OriginatorProvider originatorProvider;
    /**
     * Receives every OData report from reportFoundationData and every manage URL.
     */
    private final FoundationUpdateHandler foundationUpdateHandler;
    /**
     * Iterated in registration order on each report; additions are not synchronized with
     * reporting.
     */
    private final List<FoundationSummaryListener<FSD>> updatesListeners = new LinkedList<>();
    /**
     * When true, each OData root gets an integrity check after it is marshalled, and model reports
     * get the same flag.
     */
    protected boolean checkIntegrity = true;
    /**
     * Set from the configuration in the constructor. When true, the CRC comparison is bypassed,
     * the status is FULL_CHANGE, and the handler is told to report.
     */
    protected boolean forceOdataReport = false;
    /**
     * One entry per originator key, kept across samples so each report is compared with the
     * previous report for the same originator. HashMap accepts a null key, and packOdataInfo
     * handles that case.
     */
    private final Map<String, BaseFoundationPackage<C, FSD>.ODataInfo> odataInfoByOriginatorKey = new HashMap<>(50);
    /**
     * Cleared at the start of each sample. A TreeSet, so the ids come back in ascending order.
     */
    private final Set<Long> currentlyReportedOriginatorIds = new TreeSet<>();
    /**
     * CRC of the last failure. It is null before any failure and after any success, so the next
     * failure always counts as new.
     */
    private Long lastErrorCRC = null;
    /**
     * OR of FULL_CHANGE outcomes within the current sample. It is reset in startingSample and
     * alone is enough to build a recording, though not to phone it home.
     */
    private boolean hasAnyStaticOdataChanged = false;
    /**
     * Read once from the configuration. When true, recordings that are not phoned home are never
     * held in lastRecordingFile for later deletion.
     */
    private final boolean forceToCreateRecordingWithStaticOdataChanges;
    /**
     * Set by new errors, handler failures, OData parse failures and crawls. Reset at each sample
     * start, and forces both recording and phone-home in finishedSample.
     */
    private boolean sendRecordingFilesToPhoneHomeAnyways = false;
    /**
     * Millisecond timestamp of the last phone-home. Starting at 0 makes the first finished sample
     * pass the time check for any realistic frequency.
     */
    private long lastRecordingReport = 0;
    /**
     * Recording built in an earlier sample without phone-home. It is deleted once a newer
     * recording arrives.
     */
    private File lastRecordingFile;

    /**
     * Read-only live view, so later adds and the clear in startingSample show through it.
     */
    public final Set<Long> getCurrentlyReportedOriginatorIds() {
        return Collections.unmodifiableSet(currentlyReportedOriginatorIds);
    }

    /**
     * After the superclass is set up, the instance subscribes the given life-cycle listener and
     * itself to the data source. That subscription is how startingSample, sampleFailed and
     * finishedSample reach this package.
     */
    protected BaseFoundationPackage(BaseDataSource dataSource, C configuration, DataSourceLifeCycleListener dataSourceLifeCycleListener, DataSourceSampleListener dataSourceSampleListener,
                                    FoundationUpdateHandler foundationUpdateHandler, OriginatorProvider originatorProvider) {
        super(dataSource, configuration, dataSourceSampleListener);
        dataSource.addDataSourceLifeCycleListener(dataSourceLifeCycleListener);
        dataSource.addDataSourceSampleListener(getPackageName(), 0, this);
        setOriginatorProvider(originatorProvider);
        this.foundationUpdateHandler = foundationUpdateHandler;
        this.forceToCreateRecordingWithStaticOdataChanges = getConfiguration().isForceCreateZipOfRecording();
        this.forceOdataReport = configuration.isForceOdata();
    }

    /**
     * Every file-creation helper below writes into this sample, which finishedSample later packs
     * or discards.
     */
    public final RecordingSample getRecordingSample() {
        return getRecordingSession().getCurrentSample();
    }

    public final DSFileOutputStream createBinaryRecordingFile(String customKey) throws IOException {
        return getRecordingSample().createBinaryRecordingFile(getConfiguration(), customKey);
    }

    public final DSFileWriter createTextualOutputFile(DataSourceOutputFileType type, String customKey, String extension) throws IOException {
        return getRecordingSample().createTextualOutputFile(getConfiguration(), type, customKey, extension);
    }

    public final DSFileWriter createTextRecordingFile(String customKey) throws IOException {
        return getRecordingSample().createTextRecordingFile(getConfiguration(), customKey);
    }

    public final void addRecordingFile(String fileName) throws FileNotFoundException {
        getRecordingSample().addRecordingFile(fileName);
    }

    /**
     * Turns on crawling for one run and triggers the package through the data source.
     * finishedSample turns crawling off again and forces the recording to be sent.
     */
    @Override
    public final String crawlNow() {
        if (!getConfiguration().isCrawlSupported()) {
            return "Crawl is not supported by this datasource";
        }
        getConfiguration().turnOnCrawlingOnce();
        getDataSource().run(getPackageName(), true);
        return "Success";
    }

    /**
     * Runs the subclass's doFoundation and converts its failures into DataSourceErrorException.
     * Any error without a device key leaves this method carrying "General Device".
     */
    public final void pollNow() throws DataSourceErrorException, FrameworkException {
        try {
            // The disk-space prerequisite is skipped when replaying a simulation.
            if (!isSimulating()) {
                validatePollPrerequisites();
            }

            try {
                doFoundation();
            } catch (SchemaException e) {
                // Schema construction failures become INTERNAL_ERROR.
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Failed to create schema objects", null, e);
            } catch (DataSourceErrorRuntimeException e) {
                // Unwraps the runtime wrapper so its checked error passes through the outer
                // device-key handler.
                throw e.getDataSourceErrorException();
            }
        } catch (DataSourceErrorException e) {
            // Runs for errors from the prerequisite check as well as from doFoundation.
            if (e.getDeviceKey() == null) {
                e.setDeviceKey("General Device");
            }
            throw e;
        }
    }

    /**
     * Overridable hook; by default it only checks disk space for this data source's logs.
     */
    protected void validatePollPrerequisites() throws DataSourceErrorException {
        LogsManagerUtils.validateDiskSpaceForPoll(getConfiguration().getDataSourceName());
    }

    public final void start() throws DataSourceErrorException, FrameworkException {
        doStart();
    }

    public final void stop() throws DataSourceErrorException, FrameworkException {
        doStop();
    }

    public final List<PackageTestResult> test() throws DataSourceErrorException, FrameworkException {
        return doTest();
    }

    protected abstract List<PackageTestResult> doTest() throws FrameworkException, DataSourceErrorException;

    protected abstract void doStart() throws FrameworkException, DataSourceErrorException;

    protected abstract void doStop() throws FrameworkException, DataSourceErrorException;

    protected abstract void doFoundation() throws SchemaException, FrameworkException, DataSourceErrorException;

    /**
     * Uses the key as its own display name.
     */
    public final synchronized long getOriginatorID(String originatorKey) throws FrameworkException {
        return getOriginatorID(originatorKey, originatorKey);
    }

    /**
     * A null key is accepted only for non-MOID configurations. A null display name falls back to
     * the data source name.
     */
    public final synchronized long getOriginatorID(String originatorKey, String originatorDisplayName) throws FrameworkException {
        if (originatorKey == null && configuration.isMOID()) {
            throw new FrameworkException("A MOID datasource (" + dataSource.getDataSourceName() + ") is trying to get originator ID with null key");
        }
        return originatorProvider.getOriginatorID(dataSource.getDataSourceID(), originatorKey, originatorDisplayName != null ? originatorDisplayName : dataSource.getDataSourceName());
    }

    /**
     * Unlike the two-argument form, this rejects a null key whatever the MOID setting, and passes
     * the duplicate-datasource check flag to the provider.
     */
    public final synchronized long getOriginatorID(String originatorKey, String originatorDisplayName, boolean performDuplicateDatasourceCheck) throws FrameworkException {
        if (originatorKey == null) {
            throw new FrameworkException("A MOID datasource (" + dataSource.getDataSourceName() + ") is trying to get originator ID with null key");
        }
        return originatorProvider.getOriginatorID(dataSource.getDataSourceID(), originatorKey, originatorDisplayName != null ? originatorDisplayName : dataSource.getDataSourceName(),
                performDuplicateDatasourceCheck);
    }

    @Override
    public final boolean isRetireUnreportedOriginators() {
        return getConfiguration().isRetireUnreportedOriginators();
    }

    @Override
    public final void setRetireUnreportedOriginators(boolean retireUnreportedOriginators) {
        getConfiguration().setRetireUnreportedOriginators(retireUnreportedOriginators);
    }

    public final void setManageURL(String manageURL) {
        foundationUpdateHandler.reportManageURL(dataSource, manageURL);
    }

    /**
     * Does nothing once the data source is stopped. Otherwise it finalizes the root, writes it to
     * the recording, classifies the change, builds capacity samples, then notifies the handler and
     * the accepting listeners. Integrity failures map to INCONSISTENT_DATA, schema failures to
     * INTERNAL_ERROR, and I/O failures to FrameworkException.
     */
    public final void reportFoundationData(OData2Root odataRoot, String originatorDisplayName, FSD summary) throws DataSourceErrorException, FrameworkException {
        // Phone home only if was not stopped
        if (dataSource.isStopped()) {
            return;
        }

        try {
            // Finalizers run before marshalling, so both the XML file and its CRCs reflect the
            // finalized structure. The default list is empty.
            for (OdataFinalizer finalizer : getOdataFinalizers(odataRoot)) {
                finalizer.finalizeOdata();
            }
        } catch (SchemaException e) {
            throw new FrameworkException("Error finalizing the Root structure.", e);
        }

        try {
            // this serializes the odata XML but also adds the odata XML to the recording session
            File odataFile = marshalOData(odataRoot);

            // Recorded right after marshalling, so the id stays listed even if a later step
            // throws.
            currentlyReportedOriginatorIds.add(odataRoot.getOriginator().getOriginatorID());

            BaseFoundationPackage<C, FSD>.ODataInfo odataInfo = odataInfoByOriginatorKey.get(odataRoot.getOriginatorKey());

            // The first report of an originator key creates its entry, with both CRCs at 0.
            if (odataInfo == null) {
                odataInfo = new ODataInfo();

                odataInfoByOriginatorKey.put(odataRoot.getOriginatorKey(), odataInfo);
            }

            // packOdataInfo tags this file with the originator key when the sample finishes. If
            // one key is reported twice in a sample, only the later file name is kept.
            odataInfo.setLastODataFileName(odataFile.getName());

            if (checkIntegrity) {
                // The file is already in the recording sample when this check runs, so a failing
                // report is still captured.
                odataRoot.checkIntegrity();
            }

            // A forced report skips hasOdataChanged, so the stored CRCs stay as they were and the
            // next unforced report is compared with the last unforced one.
            OdataChangeStatus odataChangeStatus = forceOdataReport ? OdataChangeStatus.FULL_CHANGE : odataInfo.hasOdataChanged(odataFile);

            // Only FULL_CHANGE sets the flag. ERROR sets sendRecordingFilesToPhoneHomeAnyways
            // inside hasOdataChanged instead.
            hasAnyStaticOdataChanged |= odataChangeStatus == OdataChangeStatus.FULL_CHANGE;


            // Null for roots that are neither storage nor virtualization roots.
            PerformanceData performanceData = createPerformanceData(odataRoot);

            FoundationDataWrapper<FSD> wrapper = new FoundationDataWrapper<>(summary, performanceData);


            // The timed span covers the handler and listeners. Integer division records whole
            // seconds, so 1999 ms is stored as 1.
            long start = System.currentTimeMillis();
            try {
                boolean forceReport = forceOdataReport;
                // Without a forced report, any accepting listener that requires a report forces
                // one. Listeners are consulted only when a summary is given.
                if (!forceReport && summary != null) {
                    for (FoundationSummaryListener listener : updatesListeners) {
                        if (listener.isAcceptingData() && listener.isReportRequired()) {
                            forceReport = true;
                            break;
                        }
                    }
                }

                // The handler is called on every report, with or without a summary.
                foundationUpdateHandler.handleOData2(this, odataRoot.getOriginatorKey(), originatorDisplayName, odataRoot, odataFile, odataChangeStatus, wrapper, forceReport);

                // Listeners get the same status and wrapper as the handler, in registration order,
                // and only if they are accepting data.
                if (summary != null) {
                    for (FoundationSummaryListener<FSD> listener : updatesListeners) {
                        if (listener.isAcceptingData()) {
                            listener.processFoundationSummary(this, odataRoot.getOriginatorKey(), originatorDisplayName, odataFile, odataChangeStatus, wrapper);
                        }
                    }
                }
            } catch (FrameworkException e) {

                // A failure in the handler or a listener marks the sample's recording for
                // phone-home before the exception is rethrown.
                sendRecordingFilesToPhoneHomeAnyways = true;
                throw e;
            } finally {
                long end = System.currentTimeMillis();
                SchedulerTask.getProfilingStats().setTaskUpdateServerTime((end - start) / 1000);
            }

            // Reached only when handling succeeded.
            dataSource.addToStatusHistory("Reported odata for " + originatorDisplayName);

        } catch (IntegrityException e) {
            throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, e.getMessage(), "Odata Integrity checks failed" + " (" + e.getMessage() + ")", e);
        } catch (SchemaException e) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, null, e.getMessage(), e);
        } catch (IOException e) {
            throw new FrameworkException(e.getMessage(), e);
        }
    }

    private static PerformanceData createPerformanceData(OData2Root root) throws DataSourceErrorException, SchemaException {
        // Picks the capacity builder by root type.
        if (root instanceof StorageRoot) {
            return createPerformanceData((StorageRoot) root);
        } else if (root instanceof VirtualizationRoot) {
            return createPerformanceData((VirtualizationRoot) root);
        }

        return null;
    }

    /**
     * Builds one sample set per object kind, keyed by the storage's key, for each storage. Each
     * capacity goes through toGiB, so missing or unlimited values become null.
     */
    private static PerformanceData createPerformanceData(StorageRoot root) throws SchemaException {
        PerformanceData performanceData = new PerformanceData();

        for (Storage storage : root.getStorages()) {
            ServerStorageSampleSet storageSamples = performanceData.getCreateStorageSampleSet(storage.getKey());
            ServerStorageSample storageSample = storageSamples.getCreateSample(storage.getKey().getPerformanceKeyString());

            storageSample.setRawCapacityGib(toGiB(storage.getCapacity().getRawCapacity()));
            storageSample.setSpareRawCapacityGib(toGiB(storage.getCapacity().getSpareRaw()));
            storageSample.setFailedRawCapacityGib(toGiB(storage.getCapacity().getFailedRaw()));

            {
                // Sums each pool's total allocated bytes. For example, pools of 1073741824 and
                // 536870912 bytes give 1610612736 bytes, which converts to 1.5 GiB.
                Numeric storagePoolCapacityBytes = Numeric.ZERO;

                for (StoragePool storagePool : storage.getStoragePools()) {
                    // Each pool's capacity and total allocated value are dereferenced directly
                    // here, so both must be present.
                    storagePoolCapacityBytes = storagePoolCapacityBytes.add(storagePool.getCapacity().getTotalAllocated().value(Capacity.Unit.BYTE));
                }

                storageSample.setStoragePoolCapacityGib(ByteUnit.GB_1024.convert(storagePoolCapacityBytes, ByteUnit.BYTES).toDouble());
            }

            int storagePoolCount = storage.getStoragePools().size();

            // Per-pool sums of volume and internal-volume sizes, used later as the pool's
            // provisioned capacity.
            Map<StoragePool.StoragePoolKey, Capacity> volumeCapacitiesByStoragePool = new HashMap<>(storagePoolCount);
            Map<StoragePool.StoragePoolKey, Capacity> internalVolumeCapacitiesByStoragePool = new HashMap<>(storagePoolCount);

            ServerVolumeSampleSet volumeSamples = performanceData.getCreateVolumeSampleSet(storage.getKey());

            for (Volume volume : storage.getVolumes()) {
                // Volume samples are keyed by volume name.
                ServerVolumeSample sample = volumeSamples.getCreateSample(volume.getName());

                VolumeCapacity volumeCapacity = volume.getCapacity();

                sample.setTotalCapacityGib(toGiB(volumeCapacity.getCapacity()));
                sample.setRawCapacityGib(toGiB(volumeCapacity.getRawCapacity()));
                sample.setUsedCapacityGib(toGiB(volumeCapacity.getUsedCapacity()));
                sample.setWrittenCapacityGib(toGiB(volumeCapacity.getWrittenCapacity()));

                // Volumes with no capacity or no underlying pool are left out of the per-pool sum.
                addStoragePoolCapacity(volumeCapacity.getCapacity(), volume.getUnderlyingStoragePool(), volumeCapacitiesByStoragePool);
            }

            // Adds the used file counts of all quotas on the same qtree; quotas of 10 and 25 files
            // give 35. Quotas without a qtree are ignored.
            Map<Qtree.QtreeKey, Long> qtreeFileCountMap = new HashMap<>();
            for (Quota quota : storage.getQuotas().values()) {
                Qtree qtree = quota.getQtree();
                if(qtree != null){
                    qtreeFileCountMap.merge(qtree.getKey(), quota.getUsedFiles(), (count1, count2)->count1+count2);
                }
            }

            ServerInternalVolumeSampleSet internalVolumeSamples = performanceData.getCreateInternalVolumeSampleSet(storage.getKey());
            ServerQtreeSampleSet qtreeSamples = performanceData.getCreateQTreeSampleSet(storage.getKey());

            for (InternalVolume internalVolume : storage.getInternalVolumes()) {
                // Internal volume samples are keyed by internal volume id.
                ServerInternalVolumeSample sample = internalVolumeSamples.getCreateSample(internalVolume.getKey().getInternalVolumeId());

                InternalVolumeCapacity capacity = internalVolume.getCapacity();

                sample.setTotalCapacityGib(toGiB(capacity.getTotalAllocated()));
                sample.setUsedCapacityGib(toGiB(capacity.getTotalUsedCapacityFromDevice()));
                sample.setSnapshotReservedCapacityGib(toGiB(capacity.getSnapshotAllocated()));
                sample.setSnapshotUsedCapacityGib(toGiB(capacity.getSnapshotUsed()));
                sample.setDataUsedCapacityGib(toGiB(capacity.getDataUsed()));
                sample.setDataAllocatedCapacityGib(toGiB(capacity.getDataAllocated()));
                sample.setOtherUsedCapacityGib(toGiB(capacity.getOtherUsedCapacity()));
                sample.setOtherAllocatedCapacityGib(toGiB(capacity.getOtherAllocatedCapacity()));
                sample.setTotalCloneSavedCapacityGib(toGiB(capacity.getTotalCloneSavedCapacityMB()));

                // The internal volume's total allocated value feeds the second per-pool sum.
                addStoragePoolCapacity(capacity.getTotalAllocated(), internalVolume.getStoragePool(), internalVolumeCapacitiesByStoragePool);

                // ECATS collection
                {
                    // Reflection collects the fields marked ExtendedCapacityAsTimeSeries. Each
                    // value is cast to Capacity, so annotated fields must hold Capacity, and the
                    // field name becomes the series name.
                    Field[] catsFields = MarshallingUtil.extractAnnotatedFields(internalVolume.getClass(), ExtendedCapacityAsTimeSeries.class, true);
                    Map<Field, Object> catsValues = MarshallingUtil.extractFieldValues(internalVolume, catsFields);

                    for (Field catsField : catsFields) {
                        Capacity catCapacity = (Capacity) catsValues.get(catsField);
                        sample.setCapacityAsTimeSeries(catsField.getName(), catCapacity);
                    }
                }

                // Qtree samples are keyed by the qtree key's string form.
                for (Qtree qtree : internalVolume.getQtrees()) {
                    String qtreeIdentifier = qtree.getKey().toString();
                    ServerQtreeSample qtreeSample = qtreeSamples.getCreateSample(qtreeIdentifier);

                    qtreeSample.setUsedCapacityGib(toGiB(qtree.getQuotaUsedCapacity()));

                    qtreeSample.setQuotaHardCapacityLimit(toGiB(qtree.getQuotaHardCapacityLimit()));

                    qtreeSample.setQuotaSoftCapacityLimit(toGiB(qtree.getQuotaSoftCapacityLimit()));

                    // Null when no quota referred to this qtree, because the map has no entry for
                    // it.
                    qtreeSample.setFileCount(qtreeFileCountMap.get(qtree.getKey()));
                }
            }

            ServerStoragePoolSampleSet storagePoolSamples = performanceData.getCreateStoragePoolSampleSet(storage.getKey());

            for (StoragePool storagePool : storage.getStoragePools()) {
                // Pool samples are keyed by the pool key's string form.
                ServerStoragePoolDiskSample sample = storagePoolSamples.getCreateSample(storagePool.getKey().toString());

                StoragePoolCapacity capacity = storagePool.getCapacity();

                sample.setReservedCapacityGib(toGiB(capacity.getReservedCapacity()));
                sample.setTotalCapacityGib(toGiB(capacity.getTotalAllocated()));
                sample.setUsedCapacityGib(toGiB(capacity.getTotalUsed()));
                sample.setDataUsedCapacityGib(toGiB(capacity.getDataUsed()));
                sample.setDataAllocatedCapacityGib(toGiB(capacity.getDataAllocated()));
                sample.setOtherUsedCapacityGib(toGiB(capacity.getOtherUsedCapacity()));
                sample.setOtherAllocatedCapacityGib(toGiB(capacity.getOtherAllocatedCapacity()));
                sample.setPhysicalDiskCapacityGib(toGiB(storagePool.figureOutPhysicalDiskCapacity()));
                sample.setSoftLimitCapacityGib(toGiB(capacity.getSoftLimit()));
                sample.setSnapshotReservedCapacityGib(toGiB(capacity.getSnapshotAllocated()));
                sample.setSnapshotUsedCapacityGib(toGiB(capacity.getSnapshotUsed()));

                // Provisioned capacity is the larger of the two per-pool sums. Volumes of 300 GiB
                // and internal volumes of 250 GiB give 300. If only one kind exists, its sum is
                // used, and with neither the value is null.
                sample.setProvisionedCapacityGib(toGiB(max(
                        volumeCapacitiesByStoragePool.get(storagePool.getKey()),
                        internalVolumeCapacitiesByStoragePool.get(storagePool.getKey()))));

                // ECATS collection
                {
                    Field[] catsFields = MarshallingUtil.extractAnnotatedFields(storagePool.getClass(), ExtendedCapacityAsTimeSeries.class, true);
                    Map<Field, Object> catsValues = MarshallingUtil.extractFieldValues(storagePool, catsFields);

                    for (Field catsField : catsFields) {
                        Capacity catCapacity = (Capacity) catsValues.get(catsField);
                        // The unit comes from the ExtendedAttribute annotation on the same field,
                        // so pool fields with time-series capacities need both annotations.
                        sample.setCapacityAsTimeSeries(catsField.getName(), catCapacity, catsField.getAnnotation(ExtendedAttribute.class).unit());
                    }
                }
            }

            // SVM

            ServerStorageVirtualMachineSampleSet storageVmSamples = performanceData.getCreateStorageVmSampleSet(storage.getKey());

            // Storage virtual machine samples record only total allocated and total used.
            for (StorageVirtualMachine svm : storage.getSvms()) {
                ServerStorageVirtualMachineSample sample = storageVmSamples.getCreateSample(svm.getKey().toString());

                Capacity svmTotalAllocated = svm.getTotalAllocated();
                Capacity svmTotalUsed = svm.getTotalUsed();

                sample.setTotalCapacityGib(toGiB(svmTotalAllocated));
                sample.setUsedCapacityGib(toGiB(svmTotalUsed));
            }
        }

        return performanceData;
    }

    /**
     * Fails with INTERNAL_ERROR before building anything if the root has no device key. Every
     * sample set here is keyed by that device key, and each object by its key string.
     */
    private static PerformanceData createPerformanceData(VirtualizationRoot root) throws DataSourceErrorException {
        PerformanceData performanceData = new PerformanceData();
        
        DeviceKey deviceKey = root.getDeviceKey();
        
        if(deviceKey == null) {
            String message = "Missing device key for virtualization root";
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message);
        }

        // Virtual machines

        {
            ServerVirtualMachineSampleSet virtualMachineSamples = performanceData.getCreateVirtualMachineSampleSet(deviceKey);

            for (VirtualMachine virtualMachine : root.getVirtualMachines()) {
                ServerVirtualMachineSample sample = virtualMachineSamples.getCreateSample(virtualMachine.getKey().toString());

                // Provisioned capacity serves as the VM's total.
                sample.setTotalCapacityGib(toGiB(virtualMachine.getProvisionedCapacity()));
                sample.setUsedCapacityGib(toGiB(virtualMachine.getUsedCapacity()));
            }
        }

        // Virtual disks

        {
            ServerVirtualDiskSampleSet virtualDiskSamples = performanceData.getCreateVirtualDiskSampleSet(deviceKey);

            for (VirtualDisk virtualDisk : root.getVirtualDisks()) {
                ServerVirtualDiskSample sample = virtualDiskSamples.getCreateSample(virtualDisk.getKey().toString());

                sample.setTotalCapacityGib(toGiB(virtualDisk.getCapacity()));
                sample.setUsedCapacityGib(toGiB(virtualDisk.getUsedCapacity()));
            }
        }

        // Data stores

        {
            ServerDataStoreSampleSet dataStoreSamples = performanceData.getCreateDataStoreSampleSet(deviceKey);

            for (DataStore dataStore : root.getDataStores()) {
                ServerDataStoreSample sample = dataStoreSamples.getCreateSample(dataStore.getKey().toString());

                sample.setTotalCapacityGib(toGiB(dataStore.getCapacity()));
                // Data stores alone carry total, provisioned and used capacity.
                sample.setProvisionedCapacityGib(toGiB(dataStore.getProvisionedCapacity()));
                sample.setUsedCapacityGib(toGiB(dataStore.getUsedCapacity()));
            }
        }

        return performanceData;
    }

    /**
     * Skips entries with a null capacity or pool. The first entry for a pool creates a Capacity
     * via Capacity.create(), and later entries are added to it.
     */
    private static void addStoragePoolCapacity(Capacity capacity, StoragePool storagePool, Map<StoragePool.StoragePoolKey, Capacity> capacitiesByStoragePool) {
        if(capacity != null && storagePool != null) {
            capacitiesByStoragePool.computeIfAbsent(storagePool.getKey(), (k) -> Capacity.create()).add(capacity);
        }
    }

    /**
     * Null and unlimited capacities become null, so samples never receive an unlimited value.
     * Otherwise bytes go through the GB_1024 conversion, so 5368709120 bytes give 5.0.
     */
    private static Double toGiB(Capacity capacity) {
        if(capacity == null || Capacity.isUnlimited(capacity)) {
            return null;
        }

        return com.seldania.sanscreen.acquisition.performance.ByteUnit.GB_1024.convert((double) capacity.value(Capacity.Unit.BYTE), com.seldania.sanscreen.acquisition.performance.ByteUnit.BYTE);
    }

    /**
     * Null-tolerant larger of two capacities; on a tie, the first one is returned.
     */
    private static Capacity max(Capacity c1, Capacity c2) {
        if(c1 == null) {
            return c2;
        }

        if(c2 == null) {
            return c1;
        }

        return c1.compareTo(c2) >= 0 ? c1 : c2;
    }

    /**
     * Hook for subclasses; by default it returns a new empty list on each call.
     */
    protected List<OdataFinalizer> getOdataFinalizers(OData2Root odataRoot) {
        return new LinkedList<>();
    }

    /**
     * Same as the callback form with no start callback.
     */
    public final void reportModelData(Root modelRoot) throws DataSourceErrorException, FrameworkException {
        reportModelData(modelRoot, null);
    }

    /**
     * XmlObjectReporter checks shouldReport, gets its writer from getModelWriter, and applies the
     * integrity flag.
     */
    public final void reportModelData(Root modelRoot, TimeoutTracker tracker, int timeout, TimeUnit timeUnit) throws DataSourceErrorException, FrameworkException {
        new XmlObjectReporter(this::shouldReport, this::getModelWriter)
                .reportModelData(modelRoot, tracker, timeout, timeUnit, checkIntegrity);
    }

    public final void reportModelData(Root modelRoot, Consumer<Writer> callbackStart) throws DataSourceErrorException, FrameworkException {
        new XmlObjectReporter(this::shouldReport, this::getModelWriter)
                .reportModelData(modelRoot, callbackStart, checkIntegrity);
    }

    /**
     * Overridable; by default model reporting stops once the data source is stopped.
     */
    protected boolean shouldReport() {
        return !dataSource.isStopped();
    }

    /**
     * Returns a Callable, so the model XML file is created in the current sample only when the
     * reporter calls it.
     */
    private final Callable<Writer> getModelWriter(String key) {
        return () -> getRecordingSample().createTextualOutputFile(getConfiguration(), DataSourceOutputFileType.model, key, "xml");
    }

    public final void reportManageURL(String manageURL) {
        foundationUpdateHandler.reportManageURL(dataSource, manageURL);
    }

    private final void setOriginatorProvider(OriginatorProvider foundationListener) {
        this.originatorProvider = foundationListener;
    }

    /**
     * Stamps the current time and originator key into the root's Info, then names the file after
     * the originator id. Try-with-resources closes the writer before the File is returned, so a
     * later parse sees the whole document.
     */
    private File marshalOData(Root odata) throws SchemaException, IOException {
        // This date differs on every run, which is why OdataChangeDetector skips the Info element.
        odata.getInfo().setDate(Calendar.getInstance().getTime().toString());
        odata.getInfo().setOriginatorKey(odata.getOriginatorKey());

        String customKey = Long.toString(odata.getOriginator().getOriginatorID());

        try (DSFileWriter writer = getRecordingSample().createTextualOutputFile(getConfiguration(), DataSourceOutputFileType.odata, customKey, "xml")) {
            odata.marshall(writer);

            return new File(writer.getFileName());
        }
    }

    /**
     * Called at the start of each sample to clear per-sample flags and reported ids.
     */
    public final void startingSample(BaseDataSource dataSource, PollingPackage pollingPackage) {
        sendRecordingFilesToPhoneHomeAnyways = false;
        hasAnyStaticOdataChanged = false;
        currentlyReportedOriginatorIds.clear();

        // Only the file names are cleared, while the CRCs stay so the next report is compared with
        // the last sample.
        for (BaseFoundationPackage<C, FSD>.ODataInfo oDataInfo : odataInfoByOriginatorKey.values()) {
            oDataInfo.setLastODataFileName(null);
        }

        // When simulating, a legacy simulation session is replaced with a fresh copy, so each
        // sample replays from the start. A reload failure is only logged.
        if (isSimulating()) {
            try {
                DSSessionFileReader simulationSession = getConfiguration().getSimulationSession();

                if (simulationSession.isLegacySimulation()) {
                    getConfiguration().setSimulationSession(simulationSession.getFreshCopy());
                }
            } catch (IOException e) {
                logger.error(getLogPrefix() + " - failed to reload simulation session", e);
            }
        }
    }

    /**
     * Clearing the error CRC means the next failure counts as new even if it repeats an earlier
     * one.
     */
    public final void sampleSuccessful(BaseDataSource baseDataSource, PollingPackage pollingPackage) {
        lastErrorCRC = null;
        getRecordingSample().setSampleStatus(RecordingSample.SampleStatus.SUCCESS);
    }

    /**
     * Marks the recording for phone-home only when the error is new. The same error twice in a row
     * sets the flag once, and a different second error sets it again. Aggregated errors of type
     * PARTIAL_SUCCESS record the originator total and the number of failures.
     */
    public final void sampleFailed(BaseDataSource baseDataSource, PollingPackage pollingPackage, DataSourceErrorException e) {
        long newCRC = CrcCalculator.crc(e);
        if (lastErrorCRC == null || lastErrorCRC != newCRC) {
            sendRecordingFilesToPhoneHomeAnyways = true;
        }
        lastErrorCRC = newCRC;

        if (e instanceof AggregatedDataSourceErrorsException) {
            if (e.getType() == DataSourceErrorType.PARTIAL_SUCCESS) {
                getRecordingSample().setSampleStatus(RecordingSample.SampleStatus.PARTIAL_SUCCESS);
                getRecordingSample().setSamplePartialSuccessInformation(((AggregatedDataSourceErrorsException) e).getTotalNumberOfOriginators(), ((AggregatedDataSourceErrorsException) e).getExceptions().size());
            } else {
                getRecordingSample().setSampleStatus(RecordingSample.SampleStatus.FAILED);
            }
        } else {
            getRecordingSample().setSampleStatus(RecordingSample.SampleStatus.FAILED);
        }
    }

    /**
     * Applies the same new-error rule to any Throwable, without changing the sample status.
     */
    public final void sampleFailed(BaseDataSource baseDataSource, PollingPackage pollingPackage, Throwable e) {
        long newCRC = CrcCalculator.crc(e);
        if (lastErrorCRC == null || lastErrorCRC != newCRC) {
            sendRecordingFilesToPhoneHomeAnyways = true;

        }

        lastErrorCRC = newCRC;
    }

    /**
     * Decides whether to build the recording and whether to phone it home, then keeps or deletes
     * recordings from earlier samples. The recording session is reset and any simulation session
     * closed on every path.
     */
    public final void finishedSample(BaseDataSource dataSource, PollingPackage pollingPackage, BaseDataSource.PollStatus pollStatus) {

        // Crawling is treated in a special way: we always want to phone home in case of crawling
        if (getConfiguration().isCrawling()) {
            getConfiguration().turnOffCrawling();
            sendRecordingFilesToPhoneHomeAnyways = true;
        }

        // Tags the sample's OData files before the sample is finished, so the descriptions go into
        // the recording.
        packOdataInfo();

        try {
            long currentTime = System.currentTimeMillis();

            // A strict comparison: with a one-day frequency, a sample finishing 23 hours after the
            // last phone-home does not qualify, but one finishing 25 hours after does.
            boolean enoughTimePassedSinceLastReport = phoneHomeRecordingFrequency == 0 || currentTime - lastRecordingReport > phoneHomeRecordingFrequency;

            // A static OData change alone builds a recording but does not phone it home.
            boolean shouldGenerateRecording =
                    enoughTimePassedSinceLastReport ||
                            hasAnyStaticOdataChanged ||
                            sendRecordingFilesToPhoneHomeAnyways ||
                            PackageContext.isForcedAcquisition();

            boolean shouldReportPhoneHome =
                    enoughTimePassedSinceLastReport ||
                            sendRecordingFilesToPhoneHomeAnyways || PackageContext.isForcedAcquisition();

            File recordingSession;

            try {
                // The returned file may be null, and that case skips the hand-off and any
                // deletion.
                recordingSession = getRecordingSession().finishSample(shouldGenerateRecording);
            } catch (IOException e) {
                // On failure the error goes to the data source and the method returns early,
                // leaving the previously kept recording untouched.
                getDataSource().reportError(new FrameworkException("Failed to generate ZIP file: " + e.getMessage(), e), pollingPackage);

                return;
            } finally {
                // The per-thread log appender is removed whether or not finishing succeeded.
                ServiceManager.getInstance().getLogsManager().removeSampleAppender(Thread.currentThread().getName());
            }

            if (recordingSession != null) {
                getDataSource().recordingSessionDone(this, recordingSession, shouldReportPhoneHome);

                // Saved before the update so the previous kept recording can be deleted
                // afterwards.
                File savedLastRecordingFile = lastRecordingFile;

                // With minimizing on and no forcing: sample 1 builds a recording without
                // phone-home and keeps it. Sample 2 does the same, so sample 1's file is deleted
                // and sample 2's kept. Sample 3 phones home, so sample 2's file is deleted and
                // nothing is kept.
                if (shouldReportPhoneHome) {
                    lastRecordingReport = currentTime;
                    lastRecordingFile = null;
                } else {
                    if (minimizeFoundationRecording && !forceToCreateRecordingWithStaticOdataChanges) {
                        lastRecordingFile = recordingSession;
                    } else {
                        lastRecordingFile = null;
                    }
                }

                // Keep until the next phone home or dispose case
                if (savedLastRecordingFile != null && !getRecordingSession().keepAllRecording()) {
                    // Skipped when the session keeps all recordings; a failed delete is only
                    // logged.
                    boolean success = savedLastRecordingFile.delete();

                    if (!success) {
                        logger.warn("Failed to delete recording " + savedLastRecordingFile.getName());
                    }
                }
            }
        } finally {
            // Runs even after the early return on a ZIP failure.
            getRecordingSession().reset();

            if (getConfiguration().getSimulationSession() != null) {
                getConfiguration().getSimulationSession().close();
            }
        }
    }

    /**
     * Overridable no-op.
     */
    public void canceledSample(BaseDataSource dataSource, PollingPackage pollingPackage) throws FrameworkException {

    }


    public final void recordingSessionDone(BaseDataSource dataSource, PollingPackage pollingPackage, File recordingSession, boolean shouldReport) throws FrameworkException {

    }


    /**
     * Adds an originator-key description to each OData file written in this sample. A null key is
     * recorded as an empty string and, for MOID configurations, logged as a warning.
     */
    private void packOdataInfo() {
        for (Map.Entry<String, BaseFoundationPackage<C, FSD>.ODataInfo> entry : odataInfoByOriginatorKey.entrySet()) {
            if (configuration.isMOID() && entry.getKey() == null) {
                logger.warn("A MOID data source [" + configuration.getDataSourceName() + "] cannot report a null OID");
            }

            String lastODataFileName = entry.getValue().getLastODataFileName();

            if (lastODataFileName != null) {
                String key = entry.getKey() != null ? entry.getKey() : "";
                getRecordingSession().getCurrentSample().addFileDescription(lastODataFileName, "system.originator.key", key);
            }
        }
    }


    /**
     * Null for an originator key never reported.
     */
    public final ODataInfo getODataInfo(String originatorKey) {
        return odataInfoByOriginatorKey.get(originatorKey);
    }

    /**
     * Listeners added after a report take effect from the next report.
     */
    public void addUpdatesListener(FoundationSummaryListener<FSD> updatesListener) {
        updatesListeners.add(updatesListener);
    }

    /**
     * Change-tracking state for one originator. Both CRCs start at 0, so the first report is
     * compared against 0.
     */
    private class ODataInfo {
        private long lastFullCRC = 0;
        private long lastStaticCRC = 0;
        private String lastODataFileName = null;

        public String getLastODataFileName() {
            return lastODataFileName;
        }

        public void setLastODataFileName(String lastODataFileName) {
            this.lastODataFileName = lastODataFileName;
        }

        /*
         * Quick way to test for the specific data that should trigger zipping up the recording data
         */
        private OdataChangeStatus hasOdataChanged(File odataFile) {
            // Parses the written file again to compute both CRCs and compares them with the stored
            // ones, updating the stored values as the outcome requires. Any exception yields
            // ERROR, sets sendRecordingFilesToPhoneHomeAnyways and leaves the stored CRCs
            // unchanged.
            try {
                SAXParserFactory saxFactory = SAXParserFactory.newInstance();
                // External general and parameter entities are turned off, so parsing never
                // resolves them.
                saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                SAXParser saxParser = saxFactory.newSAXParser();
                // A new detector for each file, so both sums start empty.
                OdataChangeDetector odataChangeDetector = new OdataChangeDetector();

                saxParser.parse(odataFile, odataChangeDetector);

                long newFullCRC = odataChangeDetector.fullCRC.getValue();
                long newStaticCRC = odataChangeDetector.staticCRC.getValue();

                if (logger.isDebugEnabled()) {
                    logger.debug(configuration.getDataSourceName() + " full CRC: " + newFullCRC + ", " + "static CRC: " + newStaticCRC + ", last full CRC: " + lastFullCRC + ", last static CRC: " +
                            lastStaticCRC);
                }

                OdataChangeStatus odataComparisonStatus;

                // Same static and full sums: NO_CHANGE. Same static sum with a different full sum:
                // only dynamic values moved, so only the full sum is stored. A different static
                // sum: both are stored and the result is FULL_CHANGE.
                if (newStaticCRC == lastStaticCRC) {
                    if (newFullCRC == lastFullCRC) {
                        // the new odata is completely identical to the last
                        String message = getLogPrefix() + " - identical odata.";
                        logger.info(message);

                        odataComparisonStatus = OdataChangeStatus.NO_CHANGE;
                    } else {
                        // odata dynamic attribute values changed
                        String message = getLogPrefix() + " - identical odata static attributes.";
                        logger.info(message);

                        lastFullCRC = newFullCRC;

                        odataComparisonStatus = OdataChangeStatus.DYNAMIC_DATA_CHANGE_ONLY;
                    }
                } else {
                    lastFullCRC = newFullCRC;
                    lastStaticCRC = newStaticCRC;

                    odataComparisonStatus = OdataChangeStatus.FULL_CHANGE;
                }

                return odataComparisonStatus;
            } catch (Exception saxe) {
                // The failure is logged only when debug logging is on.
                if (logger.isDebugEnabled()) {
                    logger.error("Failed to parse generated odata during static CRC calculation: " + saxe.getLocalizedMessage(), saxe);
                }

                sendRecordingFilesToPhoneHomeAnyways = true;

                return OdataChangeStatus.ERROR;
            }
        }
    }

    /**
     * SAX handler that feeds each element's attribute values into the two CRC32 sums. Only
     * startElement is overridden, so text content and names never affect either sum.
     */
    private static final class OdataChangeDetector extends DefaultHandler {

        private final CRC32 staticCRC = new CRC32();
        private final CRC32 fullCRC = new CRC32();

        /**
         * Element name mapped to the attributes treated as dynamic. Attributes not listed, or on
         * elements not listed, go into the static sum.
         */
        private static final Map<String, Set<String>> elementNameToDynamicAttributes = ImmutableMap.<String, Set<String>> builder()

        // storage related tags
        .put("StoragePool", ImmutableSet.<String> builder()

        .add("DedupeSavings").add("SnapshotUsedCapacityMB").add("DataUsedCapacityMB")
                .add("OtherUsedCapacityMB").add("TotalUsedCapacityMB").build())

        .put("DiskGroup", ImmutableSet.of("UsedCapacityMB"))

        .put("InternalVolume", ImmutableSet.<String> builder()
                .add("DedupeSavings")
                .add("LastSnapshotTime")
                .add("SnapshotCount")
                .add("LastKnownAccessTime")
                .add("SnapshotUsedCapacityMB")
                .add("DataUsedCapacityMB")
                .add("DataAllocatedCapacityMB")
                .add("OtherUsedCapacityMB")
                .add("TotalUsedCapacityMB")
                .add("TotalUsedCapacityMB_2")
                .add("TotalCloneSavedCapacityMB")
                .build()).put("Qtree", ImmutableSet.of("QuotaUsedCapacityMB"))

        .put("Volume", ImmutableSet.of("DedupeSavings", "LastKnownAccessTime", "UsedCapacityMB",
                "WrittenCapacityMB"))

        .put("Quota", ImmutableSet.of("UsedFiles", "UsedCapacityMB"))

        // virtualization related tags
        .put("HV_DataStore", ImmutableSet.of("UsedCapacityMB", "ProvisionedCapacityMB")).put("HV_VirtualDisk", ImmutableSet.of("UsedCapacityMB"))
                .put("HV_VirtualMachine", ImmutableSet.of("UsedCapacityMB")).put("IscsiSession", ImmutableSet.of("InitiatorIps", "TargetSessionId", "InitiatorSessionId"))
                .put("StorageEfficiency", ImmutableSet.of("Technology", "GainLossMB", "PotentialGainLossMB")).put("FileSystem", ImmutableSet.of("AllocatedCapacityMB", "UsedCapacityMB")).build();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // Info is skipped entirely because marshalOData stamps the current date there, which
            // would change both sums on every run.
            if ("Info".equals(qName)) {
                return;
            }

            // Null for elements with no dynamic attributes, so all their values count as static.
            Set<String> dynamicAttributes = elementNameToDynamicAttributes.get(qName);

            int attributeCount = attributes.getLength();

            for (int i = 0; i < attributeCount; ++i) {
                String name = attributes.getQName(i);
                String value = attributes.getValue(i);

                if (name != null && value != null) {
                    // Values are converted with the platform default charset and fed to the sums
                    // in document order.
                    byte[] valueBytes = value.getBytes();

                    fullCRC.update(valueBytes);

                    // Every value reaches the full sum; only values not listed as dynamic reach
                    // the static sum.
                    if (dynamicAttributes == null || !dynamicAttributes.contains(name)) {
                        staticCRC.update(valueBytes);
                    }
                }
            }
        }
    }

    /**
     * Each sample gets a recording session holding one sample at a time.
     */
    protected final RecordingSession createRecordingSession(PackageConfiguration configuration, String logPrefix) {
        return new SingleSampleRecordingSession(configuration, logPrefix);
    }
}
