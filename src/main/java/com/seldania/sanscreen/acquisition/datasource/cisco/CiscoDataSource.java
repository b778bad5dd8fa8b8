/*
 * Acquires switch inventory over SNMP and reports it as foundation data. Each run discovers the
 * reachable switch IPs, then builds one model per IP in parallel on a fixed thread pool. The
 * calling thread reports and transforms each model as soon as its build finishes. Errors for
 * single switches, including switches known from earlier runs but not found now, are gathered into
 * one aggregated exception. The discovery history is updated before that exception is thrown. In
 * crawling mode the run only walks the default SNMP target and builds nothing.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco;

import com.seldania.acqutil.process.NamedThreadFactory;
import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.cisco.builders.DiscoveryHistory;
import com.seldania.sanscreen.acquisition.datasource.cisco.builders.SwitchBuilder;
import com.seldania.sanscreen.acquisition.datasource.cisco.builders.SwitchDiscovery;
import com.seldania.sanscreen.acquisition.datasource.cisco.config.CiscoSnmpFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoFoundationSummaryData;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIf;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoModelRoot;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoSwitch;
import com.seldania.sanscreen.acquisition.datasource.cisco.transform.CiscoTransform;
import com.seldania.sanscreen.acquisition.datasource.cisco.transform.CiscoTransformBase;
import com.seldania.sanscreen.acquisition.datasource.cisco.transform.CiscoTransformNpvDirect;
import com.seldania.sanscreen.acquisition.foundation.datasource.BaseSwitchFoundationPackage;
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
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.ChassisSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.RootFactory;
import com.seldania.sanscreen.acquisition.schema.odata2.SwitchPort;
import com.seldania.sanscreen.acquisition.snmp.SnmpConnection;
import com.seldania.sanscreen.acquisition.snmp.SnmpConnectionFactory;
import com.seldania.sanscreen.acquisition.snmp.SnmpDataSourceTestUtils;
import com.seldania.sanscreen.acquisition.snmp.SnmpRecord;
import com.seldania.sanscreen.acquisition.snmp.SnmpUtils;
import com.seldania.sanscreen.acquisition.snmp.SnmpWalk;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfigHelper;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class CiscoDataSource extends BaseSwitchFoundationPackage<CiscoSnmpFoundationConfiguration, CiscoFoundationSummaryData> implements CiscoDataSourceMBean {
    private static final PrefixLogger logger = PrefixLogger.getLogger(CiscoDataSource.class);
    /**
     * Holds the configuration as returned by the base class's getConfiguration(), not the
     * constructor argument directly, so later code and the base class use the same object.
     */
    private final CiscoSnmpFoundationConfiguration configuration;
    /**
     * Remembers which switch IPs were discovered across runs, so switches that drop out of
     * discovery can be reported as connection failures.
     */
    private final DiscoveryHistory discoveryCache;
    /**
     * Directory into which the snmpwalk helper resources are deployed before testing or acquiring.
     */
    private final File binDir;

    public CiscoDataSource(BaseDataSource datasource, CiscoSnmpFoundationConfiguration configuration, DataSourceLifeCycleListener lifeCycleListener, DataSourceSampleListener sampleListener, FoundationUpdateHandler fabricUpdateHandler, OriginatorProvider originatorProvider) {
        super(datasource, configuration, lifeCycleListener, sampleListener, fabricUpdateHandler, originatorProvider);
        this.configuration = getConfiguration();
        this.discoveryCache = new DiscoveryHistory(this.configuration);
        this.binDir = configuration.getBinDirectory();
    }

    @Override
    protected List<PackageTestResult> doTest() throws FrameworkException, DataSourceErrorException {
        SnmpUtils.deploySnmpwalkUtilResources(binDir);
        return SnmpDataSourceTestUtils.testSNMP(
                getConfiguration().getDefaultSnmpConfig(),
                new String[]{ "cffFcFeElementName", "sysName" },
                new SnmpDataSourceTestUtils.CommandValidation() {
                    @Override
                    public boolean isValid(SnmpRecord result) throws Exception {
                        final String wwn =
                                SnmpUtils.translateBytesToWWN(result.getRecord().get("cffFcFeElementName"));
                        return WwnUtil.isValidWWN(wwn);
                    }
                });
    }

    @Override
    protected void doStart() throws FrameworkException {
        // Reports a management link built from the configured IP, then deploys the walk resources
        // so they are in place before the first acquisition.
        reportManageURL("http://" + configuration.getIP() + "/cgi-bin/element-manager.jnlp");
        SnmpUtils.deploySnmpwalkUtilResources(binDir);
    }

    @Override
    protected void doStop() {

    }

    @Override
    protected void doFoundation()
            throws SchemaException, FrameworkException, DataSourceErrorException {
        // The prefix is popped in finally so the logger's prefix stack stays balanced even when
        // acquisition throws.
        PrefixLogger.pushPrefix(getLogPrefix());
        try {
            acquireAllSwitches();
        } finally {
            PrefixLogger.popPrefix();
        }
    }

    private void acquireAllSwitches()
            throws SchemaException, FrameworkException, DataSourceErrorException {
        // Crawling mode records a raw walk of the default target and skips discovery, model
        // building and reporting.
        if (isCrawling()) {
            new SnmpWalk().crawl(this, configuration.getDefaultSnmpConfig());
            return;
        }

        SwitchDiscovery switchDiscovery = new SwitchDiscovery(this);
        final Set<String> discoveredSwitchIps = switchDiscovery.discover();

        assert (discoveredSwitchIps.size() > 0);

        // At this point we know discovery was successful, any exceptions from here onwards
        // are related to building the model of that specific switch.
        this.discoveryCache.markAsSuccessfullyDiscovered(discoveredSwitchIps);

        // Sized for the larger of the switch counts: with 5 switches known from history and 3
        // discovered now, it is sized for 5, leaving room for errors from the missing switches as
        // well.
        final AggregatedDataSourceErrorsException ae = new AggregatedDataSourceErrorsException(
                Math.max(this.discoveryCache.getNumOfKnownSwitches(), discoveredSwitchIps.size()));

        try {
            long t0 = System.currentTimeMillis();
            acquireAllSwitches(discoveredSwitchIps, ae);
            logger.info(
                    "Acquired " + discoveredSwitchIps.size() + " switch(es) in " +
                            DurationFormatUtils.formatDurationHMS(System.currentTimeMillis() - t0));

        } catch (InterruptedException e) {
            // Interruption while waiting for build results is turned into an internal data source
            // error, so callers see only the declared exception types.
            final String message = "Data source interrupted: " + e.getMessage();
            throw new DataSourceErrorException(
                    DataSourceErrorType.INTERNAL_ERROR, message, message, e);
        }

        // Each switch that history knows but this discovery did not find gets a CONNECTING error.
        // Its details carry the IP, transport, port and community used.
        for (String ip : this.discoveryCache.missingSwitches()) {
            final EnhancedErrorDetail eed = new EnhancedErrorDetail(
                    "switchCommunicationFailed.html", ip, "Could not connect to the switch: " + ip);
            eed.addParam("ip", ip);
            eed.addParam("transport", "snmp");
            eed.addParam("port", String.valueOf(this.configuration.getDefaultSnmpConfig().getPort()));
            eed.addParam("community", this.configuration.getDefaultSnmpConfig().getCommunity());
            DataSourceErrorException dataSourceException = DataSourceErrorException.createWithEnhanced(
                    DataSourceErrorType.CONNECTING, "Could not connect to the switch " + ip, eed);
            ae.addException(dataSourceException, ip);
        }

        // History is updated before any aggregated errors are thrown, so a run with failures still
        // records what it discovered.
        this.discoveryCache.update();
        if (ae.hasExceptions()) {
            throw ae;
        }
    }
    
   /**
    * Builds models in parallel but reports them one at a time on the calling thread, in the order
    * the builds finish. For each IP, failures of a recognized data source or schema type are added
    * to ae. A FrameworkException from a build aborts the whole loop.
    */
   private void acquireAllSwitches(Set<String> ips, AggregatedDataSourceErrorsException ae)
            throws FrameworkException, DataSourceErrorException, InterruptedException {
        Map<String, Future<CiscoModelRoot>> tasks = new HashMap<>(ips.size());
        int threadCount = this.configuration.getThreadCount();
        // The pool never has more threads than IPs: a thread count of 8 with 3 IPs gives 3
        // threads.
        ThreadPoolExecutor exe = (ThreadPoolExecutor) Executors.newFixedThreadPool(
                Math.min(threadCount, ips.size()), new NamedThreadFactory("BuildModel", true));
        // Every task that runs appends its IP here when it finishes, whether it returned or threw,
        // so the loop below takes exactly one entry per task.
        BlockingDeque<String> completedIps = new LinkedBlockingDeque<>();
        try {
            for (String ip : ips) {
                Future<CiscoModelRoot> future = exe.submit(new BuildModelTask(ip, completedIps));
                tasks.put(ip, future);
            }

            while (tasks.size() > 0) {
                // Consume the tasks as soon as they complete rather than in the order submitted
                String ip = completedIps.takeFirst();
                // Removing the IP as it is taken means the map, at loop exit or on abort, holds
                // only the tasks that were not consumed.
                Future<CiscoModelRoot> task = tasks.remove(ip);
                try {
                    CiscoModelRoot modelRoot = task.get();
                    PrefixLogger.pushPrefix("IP:" + ip);
                    try {
                        reportAndTransformModel(ip, modelRoot);
                    } finally {
                        PrefixLogger.popPrefix();
                    }
                } catch (ExecutionException e) {
                    final Throwable cause = e.getCause();
                    DataSourceErrorException dsErrorException;
                    if (cause instanceof DataSourceErrorException) {
                        dsErrorException = (DataSourceErrorException) cause;
                    } else if (cause instanceof SchemaException) {
                        final String message = "Failed to acquire " + ip + ": " + cause.getMessage();
                        dsErrorException = new DataSourceErrorException(
                                DataSourceErrorType.INTERNAL_ERROR,
                                message,
                                message,
                                cause);
                    } else if (cause instanceof FrameworkException) {
                        // Framework failures are not recorded per switch. They propagate and leave
                        // the remaining tasks to be cancelled in finally.
                        throw (FrameworkException) cause;
                    } else {
                        final String message = "Unexpected exception acquiring " + ip + ": " + cause.getMessage();
                        dsErrorException = new DataSourceErrorException(
                                DataSourceErrorType.INTERNAL_ERROR,
                                message,
                                message,
                                cause);
                    }
                    ae.addException(dsErrorException, ip);
                } catch (DataSourceErrorException e) {
                    ae.addException(e, ip);
                } catch (SchemaException e) {
                    final String message = "Failed to acquire " + ip + ": " + e.getMessage();
                    ae.addException(
                            new DataSourceErrorException(
                                    DataSourceErrorType.INTERNAL_ERROR,
                                    message,
                                    message,
                                    e),
                            ip);
                }
            }
        } finally {
            // Cancelling without interrupting stops only the tasks that have not started; running
            // builds are left to finish.
            for (Future<?> task : tasks.values()) {
                task.cancel(false);
            }

            ServiceManager.getInstance().shutdownExecutor(exe);
            // A short wait is made only when work is still queued after shutdown; otherwise the
            // method returns at once.
            if (exe.getQueue().size() > 0) {
                exe.awaitTermination(1, TimeUnit.SECONDS);
                if (!exe.isTerminated()) {
                    logger.warn("Exiting before all acquisition tasks have completed");
                }
            }
        }
    }

    /**
     * Wraps one switch build for the pool. It always signals completion through the shared deque,
     * which the consuming loop depends on.
     */
    private class BuildModelTask implements Callable<CiscoModelRoot> {
        private final String ip;
        private final BlockingDeque<String> completedIps;

        public BuildModelTask(String ip, BlockingDeque<String> completedIps) {
            this.ip = ip;
            this.completedIps = completedIps;
        }

        @Override
        public CiscoModelRoot call()
                throws Exception {
            try {
                // A stop request is checked before each build starts. The error it throws reaches
                // the aggregated exception through the ExecutionException path.
                if (getDataSource().isStopped()) {
                    final String message = "Data source stopped";
                    throw new DataSourceErrorException(
                            DataSourceErrorType.PROCESS_DATASOURCE_STOP,
                            "Data source stopped",
                            "Data source stopped");
                }
                return buildModel();
            } finally {
                // Signalling in finally ensures the consumer is woken even when the build fails.
                // Without it, takeFirst could wait forever.
                completedIps.putLast(ip);
            }
        }

        private CiscoModelRoot buildModel()
                throws Exception {
            // Both prefixes are pushed on the worker thread and popped in reverse order, so log
            // lines from the build carry the data source and IP.
            PrefixLogger.pushPrefix(getLogPrefix());
            PrefixLogger.pushPrefix("IP:" + ip);
            try {
                return CiscoDataSource.this.buildModel(ip);
            } finally {
                PrefixLogger.popPrefix();
                PrefixLogger.popPrefix();
            }
        }
    }
    
    /**
     * Opens a connection, lets the switch builder fill a fresh model, and closes the connection in
     * finally even when building fails. The build time is logged only on success.
     */
    private CiscoModelRoot buildModel(String ip)
            throws FrameworkException, SchemaException, DataSourceErrorException {
        if (logger.isDebugEnabled()) {
            logger.debug("Acquiring switch " + ip);
        }
        long t0 = System.currentTimeMillis();
        final CiscoModelRoot modelRoot = new CiscoModelRoot();
        SnmpConnection snmpConnection = null;
        try {
            snmpConnection = connect(ip);
            final SwitchBuilder switchBuilder = new SwitchBuilder(this);
            switchBuilder.build(modelRoot, snmpConnection);
        } finally {
            if (snmpConnection != null) {
                snmpConnection.disconnect();
            }
        }
        logger.info("Built model for switch " + ip + " in " +
                DurationFormatUtils.formatDurationHMS(System.currentTimeMillis() - t0));
        return modelRoot;
    }

    /**
     * Reports the raw model first, then picks the transform by the switch's NPV flag: enabled uses
     * the NPV direct transform, otherwise the standard one.
     */
    private void reportAndTransformModel(String ip, CiscoModelRoot modelRoot)
            throws FrameworkException, DataSourceErrorException, SchemaException {
        long t0 = System.currentTimeMillis();
        reportModelData(modelRoot);

        logger.info("Reported model data in " + DurationFormatUtils.formatDurationHMS(System.currentTimeMillis() - t0));

        RootFactory rootFactory = new RootFactory(configuration.getDataSourceName());
        if (modelRoot.getSwitch().isNpvEnabled()) {
            final CiscoTransformNpvDirect transform = new CiscoTransformNpvDirect(this, rootFactory, modelRoot);
            transformAndReport(transform, ip);
        } else {
            final CiscoTransform transform = new CiscoTransform(this, rootFactory, modelRoot);
            transformAndReport(transform, ip);
        }
    }

    /**
     * Builds a reduced copy of the switch for the summary context. It carries the switch identity,
     * IP and NPV flag, plus only those interfaces that are not generated and whose WWN maps to a
     * port of the same switch in the transformed fabric.
     */
    private CiscoFoundationSummaryData createContext(CiscoSwitch ciscoSwitch, FabricRoot fabricRoot) {

        final CiscoModelRoot root = new CiscoModelRoot();
        final CiscoSwitch contextSwitch = root.createSwitch(ciscoSwitch.getWwn());
        contextSwitch.setIpAddress(ciscoSwitch.getIpAddress());
        contextSwitch.setNpvEnabled(ciscoSwitch.isNpvEnabled());

        // The chassis switch is looked up by the model switch's WWN, so the transform is expected
        // to key its switches the same way.
        ChassisSwitch odataSwitch = fabricRoot.getChassisSwitches().get(ciscoSwitch.getWwn());

        for (CiscoIf fcIf : ciscoSwitch.getFcIfs()) {
            if (fcIf.isGenerated()) {
                continue;
            }
            SwitchPort odataPort = odataSwitch.getPorts().get(fcIf.getWwn());
            if (odataPort == null) {
                continue;
            }

            CiscoIf contextFcIf = contextSwitch.createIf(fcIf.getIndex());
            contextFcIf.setFc(fcIf.isFc());
            contextFcIf.setPhysicalAddress(fcIf.getPhysicalAddress());
            contextFcIf.setDescription(fcIf.getDescription());
            contextFcIf.setAdminStatus(fcIf.getAdminStatus());
            contextFcIf.setOperStatus(fcIf.getOperStatus());
            contextFcIf.setSpeed(fcIf.getSpeed());
            contextFcIf.setCorrectedSpeed(fcIf.getCorrectedSpeed());
            contextFcIf.setDataRate(fcIf.getDataRate());
            contextFcIf.setName(fcIf.getName());
            contextFcIf.setAlias(fcIf.getAlias());
            contextFcIf.setWwn(fcIf.getWwn());
            contextFcIf.setOperMode(fcIf.getOperMode());
            contextFcIf.setVsanIndex(fcIf.getVsanIndex());
            contextFcIf.setVfcIf(fcIf.isVfcIf());
            contextFcIf.setPhysicalIfIndex(fcIf.getPhysicalIfIndex());
            contextFcIf.setPortChannelIfIndex(fcIf.getPortChannelIfIndex());

            contextSwitch.getIfs().add(contextFcIf);
        }

        return new CiscoFoundationSummaryData(contextSwitch);
    }

    /**
     * Transforms the model into a fabric root and derives the summary context from it. Both are
     * then reported together, and the time taken for reporting is logged.
     */
    private void transformAndReport(CiscoTransformBase transform, String ip)
        throws SchemaException, DataSourceErrorException, FrameworkException {

        final FabricRoot fabricRoot = transform.transform();

        CiscoFoundationSummaryData context = createContext(transform.getModelRoot().getSwitch(), fabricRoot);

        long t0 = System.currentTimeMillis();
        reportFoundationData(fabricRoot, null, context);

        logger.info("Reported odata for switch " + ip + " in " +
                DurationFormatUtils.formatDurationHMS(System.currentTimeMillis() - t0));
    }

    /**
     * Reuses the default SNMP settings with only the IP replaced. The connection is a recording
     * one labeled "snmpbase" and is opened before it is returned.
     */
    private SnmpConnection connect(String ip)
            throws DataSourceErrorException {
        SnmpConfig switchSnmpConfig = SnmpConfigHelper.cloneWithDifferentIP(
                this.configuration.getDefaultSnmpConfig(), ip);
        SnmpConnection snmpConnection = SnmpConnectionFactory.createRecordingConnection(
                this, switchSnmpConfig, "snmpbase");
        snmpConnection.connect();
        return snmpConnection;
    }
}
