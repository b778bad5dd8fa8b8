/*
 * Stand-in for the foundation package of a hypervisor data source, outside code the unit loads by its
 * deploy descriptor (not a real hypervisor manager): hosts and VMs from a JSON device data file.
 */
package stubs.plugins;

import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.FoundationUpdateHandler;
import com.seldania.sanscreen.acquisition.foundation.datasource.OriginatorProvider;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.BaseVirtualizationFoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceLifeCycleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.schema.GenericDeviceKey;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.Host;
import com.seldania.sanscreen.acquisition.schema.odata2.RootFactory;
import com.seldania.sanscreen.acquisition.schema.odata2.VirtualMachine;
import com.seldania.sanscreen.acquisition.schema.odata2.VirtualizationRoot;

import java.util.Collections;
import java.util.List;

import org.json.simple.JSONObject;

/**
 * Stands in for the foundation package of a hypervisor data source (outside code the unit loads by
 * its deploy descriptor): it reads the hosts and virtual machines of the manager at the configured
 * address from a JSON device data file ({"hosts": [{"ip", "name", ...}], "vms": [{"moid", "name",
 * "host", ...}]}) and reports them as virtualization odata, with their summary for the
 * performance package.
 */
public class FileHypervisorFoundationPackage extends BaseFoundationPackage<FileHypervisorConfiguration, BaseVirtualizationFoundationSummaryData> {

	public FileHypervisorFoundationPackage(BaseDataSource dataSource, FileHypervisorConfiguration configuration,
			DataSourceLifeCycleListener dataSourceLifeCycleListener, DataSourceSampleListener dataSourceSampleListener,
			FoundationUpdateHandler foundationUpdateHandler, OriginatorProvider originatorProvider) {
		super(dataSource, configuration, dataSourceLifeCycleListener, dataSourceSampleListener, foundationUpdateHandler, originatorProvider);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void doFoundation() throws SchemaException, FrameworkException, DataSourceErrorException {
		JSONObject data = DeviceDataFile.read(getConfiguration().getDataFile());
		String managerIp = getConfiguration().getIP();
		long originatorID = getOriginatorID(managerIp, managerIp);
		VirtualizationRoot root = new RootFactory(getConfiguration().getDataSourceName()).createVirtualizationRoot(originatorID, "Hypervisor");
		root.setOriginatorKey(managerIp);
		root.setDeviceKey(new GenericDeviceKey(managerIp));
		for (JSONObject h : (List<JSONObject>) data.getOrDefault("hosts", Collections.emptyList())) {
			Host host = root.createHost((String) h.get("ip"));
			host.setName((String) h.get("name"));
			host.setMemoryInMB((int) DeviceDataFile.number(h, "memoryMB"));
			root.getHosts().add(host);
			root.getVirtualServers().add(root.createVirtualServer(managerIp, host.getKey()));
		}
		for (JSONObject v : (List<JSONObject>) data.getOrDefault("vms", Collections.emptyList())) {
			VirtualMachine vm = root.createVirtualMachine((String) v.get("moid"), managerIp);
			vm.setName((String) v.get("name"));
			vm.setMemoryInMB((int) DeviceDataFile.number(v, "memoryMB"));
			vm.setHost(new Host.HostKey((String) v.get("host")));
			root.getVirtualMachines().add(vm);
		}
		reportFoundationData(root, managerIp, new BaseVirtualizationFoundationSummaryData(root));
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
