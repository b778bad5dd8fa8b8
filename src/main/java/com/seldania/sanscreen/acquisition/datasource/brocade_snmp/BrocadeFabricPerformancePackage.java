/*
 * Collects Brocade switch port performance over SNMP, driven by inventory data that
 * BrocadeFoundationDataProcessor turns into per-switch BrocadePerformanceState objects. On each
 * poll, doSwitchPerformance takes a copy of that state map, queries each switch and reports its
 * samples. Per-switch failures are collected and thrown together once every switch has been tried.
 * doTest and doStart both deploy the snmpwalk resources into binDir before any SNMP work. The same
 * map copy is kept in a volatile field, so the MBean lookup describeCounterDetails can read the
 * most recent switches from another thread.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade_snmp;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.brocade_snmp.config.BrocadePerformanceConfiguration;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.DefaultSwitchFoundationSummaryData;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.FoundationDataProcessor;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.datasource.BaseSwitchPerformancePackage;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.snmp.SnmpDataSourceTestUtils;
import com.seldania.sanscreen.acquisition.snmp.SnmpRecord;
import com.seldania.sanscreen.acquisition.snmp.SnmpUtils;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class BrocadeFabricPerformancePackage extends BaseSwitchPerformancePackage<BrocadePerformanceConfiguration, DefaultSwitchFoundationSummaryData> implements BrocadeFabricPerformancePackageMBean {
    private static final Logger logger = Logger.getLogger(BrocadeFabricPerformancePackage.class);

    private boolean performanceDebugEnabled = false;
    private final File binDir;

    /**
     * Null until the first performance poll, and replaced by a fresh copy on each poll;
     * describeCounterDetails checks for null.
     */
    private volatile Map<String, BrocadePerformanceState> localSwitchPerformanceMap = null;
	private final BrocadeFoundationDataProcessor foundationDataProcessor;

    public BrocadeFabricPerformancePackage(BaseDataSource dataSource, BrocadePerformanceConfiguration snmpPerformanceConfiguration, DataSourceSampleListener dataSourceSampleListener, PerformanceUpdateListener performanceUpdatesListener, ClockSynchronizer clockSynchronizer) {
        super(dataSource, snmpPerformanceConfiguration, dataSourceSampleListener, performanceUpdatesListener, clockSynchronizer);
        this.binDir = configuration.getBinDirectory();
	    // The processor keeps a back-reference to this package to read the SNMP version and the
	    // log prefix while it handles inventory reports.
	    foundationDataProcessor = new BrocadeFoundationDataProcessor(this);
    }

    @Override
    public FoundationDataProcessor<DefaultSwitchFoundationSummaryData> getFoundationDataProcessor() {
	    return foundationDataProcessor;
    }

    @Override
    protected List<PackageTestResult> doTest() throws FrameworkException, DataSourceErrorException {
        SnmpUtils.deploySnmpwalkUtilResources(binDir);
        // Must run before the test walk, because with SNMP v3 GetBulk an empty context name is
        // filled in on the shared config.
        initDefaultContext();
        return SnmpDataSourceTestUtils.testSNMPTableRecord(getConfiguration().getSnmpConfig(), "connUnitPortTable", new String[]{"connUnitPortWwn"}, new SnmpDataSourceTestUtils.CommandValidation() {
            @Override
            public boolean isValid(SnmpRecord result) throws Exception {
                // Only the first 8 characters of the raw port WWN value are translated; the test
                // succeeds only if that yields a valid WWN.
                String connUnitPortWwn = SnmpUtils.translateBytesToWWN(StringUtils.substring(result.getRecord().get("connUnitPortWwn"), 0, 8));
                return WwnUtil.isValidWWN(connUnitPortWwn);
            }
        });
    }

	@Override
	protected void doSwitchPerformance(BaseDataSource dataSource, TimeoutTracker tracker) throws FrameworkException, DataSourceErrorException {
		//Snmp v3 is needed for Brocade VF
		boolean snmpV3 = SnmpConfig.SnmpVersion.V3.equals(getConfiguration().getSnmpConfig().getVersion());

		// The processor returns a copy made under its own lock, so later inventory updates do not
		// change what this loop iterates.
		localSwitchPerformanceMap = ((BrocadeFoundationDataProcessor) getFoundationDataProcessor()).getPerformanceStateMap();
		// An empty map means inventory has not yet supplied any switch with ports, so this is
		// reported as a package dependency problem rather than a device failure.
		if (localSwitchPerformanceMap.isEmpty()) {
			String msg = "No data reported by Inventory.";
			EnhancedErrorDetail eed = new EnhancedErrorDetail("packageDependency.html",
					getPackageName(), msg);
			eed.addParam("Package", getPackageName());
			throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.PACKAGE_DEPENDENCY,msg, eed);

		}

		// Sized to the switch count. Errors are gathered per switch, so one failing switch does
		// not stop polling of the others.
		AggregatedDataSourceErrorsException exceptions = new AggregatedDataSourceErrorsException(localSwitchPerformanceMap.size());

		for (Map.Entry<String, BrocadePerformanceState> entry : localSwitchPerformanceMap.entrySet()) {
			String switchWwn = entry.getKey();
			BrocadePerformanceState switchPerformance = entry.getValue();
			if (logger.isDebugEnabled()) {
				logger.debug(getLogPrefix() + " - start poll for switch " + switchWwn);
			}
			try {
				// A virtual fabric switch with no usable ports is only logged and skipped. A
				// switch without a VSAN raises an error, which the outer catch wraps as a
				// retrieval failure.
				if (switchPerformance.isAllPortsDisabled()) {
					if (!StringUtils.isEmpty(switchPerformance.getVsan())) {
						logger.error("There are no online, connected ports on " + switchPerformance.getVsan() + ", so there is no performance data to collect.");
						continue;
					} else {
						throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.PACKAGE_DEPENDENCY,
								"There are no online, connected ports on " + switchPerformance.getIp() + ", so there is no performance data to collect.", null);
					}
				}	else if  (StringUtils.isNotEmpty(switchPerformance.getVsan()) && !snmpV3){
					String message = "SNMP V3 must be used to collect performance data for virtual fabric enabled switch";
					throw new DataSourceErrorException(DataSourceErrorType.CONFIGURATION,
							message, message);
				}

				ServerSampleSet<BrocadeServerPortSample> samplesSet = switchPerformance.queryPerformance();
				if (logger.isDebugEnabled()) {
					logger.debug(getLogPrefix() + " - Reporting performance for switch " + switchWwn);
				}
				try {
					reportPerformance(samplesSet, switchPerformance.getIdResolver(), tracker);
				} catch (DataSourceErrorException dsee) {
					exceptions.addException(dsee, switchPerformance.getIpAndVsan());
					continue;
				}
				if (isPerformanceDebugEnabled()) {
					writeErrorDetailsToLog(switchPerformance);
				}
			} catch (DataSourceErrorException e) {
				// Errors from the port checks or the query are wrapped as
				// RETRIEVE_DATA_FROM_DEVICE, keep the original as cause, and are keyed by IP plus
				// VSAN.
				EnhancedErrorDetail errorDetail = new EnhancedErrorDetail("brocadePerformanceFailed.html", switchPerformance.getIp(), e.getMessage());
				DataSourceErrorException errorException = DataSourceErrorException.createWithEnhanced(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
						"Failed to get performance data for switch: " + switchPerformance.getIpAndVsan() + ", error: " + e.getMessage(), errorDetail, e);
				errorDetail.addParam("IP", switchPerformance.getIpAndVsan());
				exceptions.addException(errorException, switchPerformance.getIpAndVsan());
			}
		}
		// Thrown only after every switch has been attempted, so the successful switches have
		// already reported their samples.
		if (exceptions.hasExceptions())
			throw exceptions;
	}

    /**
     * Applies only to SNMP v3 with GetBulk. It sets the context name to "snmp.test" when the name
     * is null or empty, changing the configuration object itself.
     */
    private void initDefaultContext() {
        SnmpConfig snmpConfig = getConfiguration().getSnmpConfig();
        if (snmpConfig.getVersion() == SnmpConfig.SnmpVersion.V3 && snmpConfig.isGetBulkEnabled()) {
            String contextName = snmpConfig.getContextName();
            if (StringUtils.isEmpty(contextName)) {
                snmpConfig.setContextName("snmp.test");
            }
        }
    }

    @Override
    protected void doStart() throws FrameworkException, DataSourceErrorException {
        SnmpUtils.deploySnmpwalkUtilResources(binDir);
    }

    @Override
    protected void doStop() throws FrameworkException, DataSourceErrorException {
    }

    @Override
    protected DataSourceErrorException createExceptionForConsecutiveEmptySamples() {
        EnhancedErrorDetail eed = new EnhancedErrorDetail("missingPerformanceData.html", getConfiguration().getIP(), "Performance data is not available");
        eed.addParam("ip", getConfiguration().getIP());
        return DataSourceErrorException.createWithEnhanced(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, "Performance data is not available", eed);
    }

    @Override
    public void setPerformanceDebugEnabled(boolean enabled) {
        this.performanceDebugEnabled = enabled;
    }

    @Override
    public boolean isPerformanceDebugEnabled() {
        return performanceDebugEnabled;
    }

    @Override
    public String describeCounterDetails(String portWWN ) {
    	if(localSwitchPerformanceMap!=null) {
    	    for (BrocadePerformanceState switchPerformance : localSwitchPerformanceMap.values()) {
    	    	ErrorDetails errorDetails = switchPerformance.getErrorDetails(portWWN);
    	    	if (errorDetails != null) {
    	    	    return errorDetails.toString();
    	    	}
    	    }
    	}
    	return "Not found!";
    }

    /**
     * Builds a single multi-line info entry, one tab-indented line per port error record, so the
     * counters for one switch stay together in the log.
     */
    private void writeErrorDetailsToLog(BrocadePerformanceState switchPerformance) {
        StringBuilder sb = new StringBuilder(1024);
        sb.append(getLogPrefix()).append(" - ").append(switchPerformance.getIp()).append(" - Error Counters: \n");
        for (ErrorDetails errorDetails : switchPerformance.getErrorDetails()) {
            sb.append("\t").append(errorDetails).append("\n");
        }
        logger.info(sb.toString());
    }

	/**
	 * Delegates to the recording session inherited from the base package.
	 */
	public void scheduleRecording(int delay, int numPolls) {
		getPerformanceRecordingSession().scheduleRecording(delay, numPolls);
	}

}
