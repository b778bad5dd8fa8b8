/*
 * Stand-in for the host virtualization performance package of a hypervisor data source, outside code
 * the unit loads by its deploy descriptor (not a real hypervisor manager): VM and host samples
 * computed from the usage counters of a JSON device data file.
 */
package stubs.plugins;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.BaseVirtualizationFoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.hostvirtualization.datasource.BaseHostVirtualizationPerformancePackage;
import com.seldania.sanscreen.acquisition.hostvirtualization.datasource.HostVirtualizationPerformanceUpdatesListener;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerHypervisorSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerHypervisorSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVirtualMachineSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVirtualMachineSampleSet;
import com.seldania.sanscreen.acquisition.schema.GenericDeviceKey;
import com.seldania.sanscreen.acquisition.schema.odata2.Host;
import com.seldania.sanscreen.acquisition.schema.odata2.VirtualMachine;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.simple.JSONObject;

/**
 * Stands in for the host virtualization performance package of a hypervisor data source (outside
 * code the unit loads by its deploy descriptor): from the usage counters of the device data file
 * (MHz and MB used of the capacity, read and write operations in "intervalSeconds") it computes
 * CPU and memory utilization (%) and IOPS of each host and VM the foundation reported.
 */
public class FileVmPerformancePackage extends BaseHostVirtualizationPerformancePackage<FileVmPerformanceConfiguration, BaseVirtualizationFoundationSummaryData> {

	private final DataSourceSampleListener sampleListener;

	public FileVmPerformancePackage(BaseDataSource dataSource, FileVmPerformanceConfiguration configuration, DataSourceSampleListener dataSourceSampleListener,
			PerformanceUpdateListener performanceUpdateListener, ClockSynchronizer clock) {
		super(dataSource, configuration, dataSourceSampleListener, performanceUpdateListener, clock);
		this.sampleListener = dataSourceSampleListener;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void doHostVirtualizationPerformance(TimeoutTracker timeoutTracker) throws FrameworkException, DataSourceErrorException {
		JSONObject data = DeviceDataFile.read(getConfiguration().getDataFile());
		double interval = Math.max(1, DeviceDataFile.number(data, "intervalSeconds"));
		String managementIp = getManagementIpFromFoundation();
		GenericDeviceKey deviceKey = new GenericDeviceKey(managementIp);
		Map<String, String> vmReport = new TreeMap<>();
		Map<String, String> hostReport = new TreeMap<>();

		ServerVirtualMachineSampleSet vmSamples = new ServerVirtualMachineSampleSet(deviceKey);
		for (JSONObject v : (List<JSONObject>) data.getOrDefault("vms", Collections.emptyList())) {
			VirtualMachine.VirtualMachineKey vmKey = new VirtualMachine.VirtualMachineKey(managementIp, (String) v.get("moid"));
			if (!isPerformanceReportedForVM(vmKey)) {
				continue;
			}
			ServerVirtualMachineSample sample = new ServerVirtualMachineSample(vmKey.toString());
			sample.setCpuUtilization(percent(v, "cpuUsedMhz", "cpuMhz"));
			sample.setMemoryUtilization(percent(v, "memoryUsedMB", "memoryMB"));
			sample.setDiskReadIops(DeviceDataFile.number(v, "readOps") / interval);
			sample.setDiskWriteIops(DeviceDataFile.number(v, "writeOps") / interval);
			vmSamples.addSample(sample);
			vmReport.put(sample.getKey(), describe(sample.getCpuUtilization(), sample.getMemoryUtilization(), sample.getDiskReadIops(), sample.getDiskWriteIops()));
		}

		ServerHypervisorSampleSet hostSamples = new ServerHypervisorSampleSet(deviceKey);
		for (JSONObject h : (List<JSONObject>) data.getOrDefault("hosts", Collections.emptyList())) {
			Host.HostKey hostKey = new Host.HostKey((String) h.get("ip"));
			if (!isPerformanceReportedForHost(hostKey)) {
				continue;
			}
			ServerHypervisorSample sample = new ServerHypervisorSample(hostKey.toString());
			sample.setCpuUtilization(percent(h, "cpuUsedMhz", "cpuMhz"));
			sample.setMemoryUtilization(percent(h, "memoryUsedMB", "memoryMB"));
			sample.setDiskReadIops(DeviceDataFile.number(h, "readOps") / interval);
			sample.setDiskWriteIops(DeviceDataFile.number(h, "writeOps") / interval);
			hostSamples.addSample(sample);
			hostReport.put(sample.getKey(), describe(sample.getCpuUtilization(), sample.getMemoryUtilization(), sample.getDiskReadIops(), sample.getDiskWriteIops()));
		}

		long sampleTime = getCachedServerTime();
		reportPerformance(vmSamples, sampleTime, getFoundationContext(), timeoutTracker);
		reportPerformance(hostSamples, sampleTime, getFoundationContext(), timeoutTracker);
		if (sampleListener instanceof HostVirtualizationPerformanceUpdatesListener) {
			HostVirtualizationPerformanceUpdatesListener updates = (HostVirtualizationPerformanceUpdatesListener) sampleListener;
			updates.reportVirtualMachinePerformance(this, managementIp, sampleTime, vmReport, sampleTime + getConfiguration().getPollTimeMillis());
			updates.reportHostPerformance(this, managementIp, sampleTime, hostReport, sampleTime + getConfiguration().getPollTimeMillis());
		}
	}

	private static Double percent(JSONObject object, String used, String total) {
		double capacity = DeviceDataFile.number(object, total);
		return capacity == 0 ? null : 100 * DeviceDataFile.number(object, used) / capacity;
	}

	private static String describe(Double cpu, Double memory, Double readIops, Double writeIops) {
		return String.format("cpu=%s%% memory=%s%% readIops=%s writeIops=%s", cpu, memory, readIops, writeIops);
	}

	@Override
	protected List<PackageTestResult> doTest() throws FrameworkException, DataSourceErrorException {
		DeviceDataFile.read(getConfiguration().getDataFile());
		return Collections.singletonList(PackageTestResult.commandExecutionSuccessful());
	}

	@Override
	protected void doStart() {
	}

	@Override
	protected void doStop() {
	}
}
