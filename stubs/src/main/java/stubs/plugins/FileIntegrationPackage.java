/*
 * Stand-in for an integration pack's package, outside code the unit loads by the deploy descriptor's
 * integration package (not a real pack): reports the records of a JSON device data file.
 */
package stubs.plugins;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.integration.datasource.BaseIntegrationPackage;
import com.seldania.sanscreen.acquisition.integration.datasource.IntegrationReportListener;
import com.seldania.sanscreen.acquisition.integration.datasource.IntegrationTypesUpdateListener;
import com.seldania.sanscreen.acquisition.integration.schema.IntegrationEntry;
import com.seldania.sanscreen.acquisition.integration.schema.IntegrationPayload;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONObject;

/**
 * Stands in for an integration pack (outside code the unit loads by the deploy descriptor's
 * integration package): it reads its device's records from a JSON device data file
 * ({"types": {"&lt;integration type&gt;": [{"id": ..., ...}, ...]}}) and reports one payload per
 * integration type, each record an entry that must carry an "id".
 */
public class FileIntegrationPackage extends BaseIntegrationPackage<FileIntegrationConfiguration> {

	public FileIntegrationPackage(BaseDataSource dataSource, FileIntegrationConfiguration configuration, DataSourceSampleListener dataSourceSampleListener,
			IntegrationReportListener reportListener, IntegrationTypesUpdateListener typesUpdateListener) {
		super(dataSource, configuration, dataSourceSampleListener, reportListener, typesUpdateListener);
	}

	@Override
	protected Set<String> getConfiguredIntegrationTypes() {
		try {
			return new LinkedHashSet<>(types().keySet());
		} catch (DataSourceErrorException e) {
			return Collections.emptySet();
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, List<JSONObject>> types() throws DataSourceErrorException {
		Object types = DeviceDataFile.read(getConfiguration().getDataFile()).get("types");
		return types instanceof Map ? (Map<String, List<JSONObject>>) types : Collections.emptyMap();
	}

	@Override
	protected void doCollectAndReport(BaseDataSource dataSource, TimeoutTracker timeoutTracker) throws FrameworkException, DataSourceErrorException {
		for (Map.Entry<String, List<JSONObject>> type : types().entrySet()) {
			IntegrationPayload<RecordEntry> payload = new IntegrationPayload<RecordEntry>(getConfiguration().getIntegrationAgentToken(),
					getConfiguration().getProperty("pack.name", null), type.getKey()) {
			};
			for (JSONObject record : type.getValue()) {
				payload.addEntry(new RecordEntry(record));
			}
			reportIntegrationPayload(payload);
		}
	}

	@Override
	protected List<PackageTestResult> doTest() throws FrameworkException, DataSourceErrorException {
		types();
		return Collections.singletonList(PackageTestResult.commandExecutionSuccessful());
	}

	@Override
	protected void doStart() {
	}

	@Override
	protected void doStop() {
	}

	/** One record of the device data file. */
	static final class RecordEntry implements IntegrationEntry {

		private final JSONObject record;

		RecordEntry(JSONObject record) {
			this.record = record;
		}

		@Override
		public void adjust() {
		}

		@Override
		public void checkIntegrity() throws IntegrityException {
			if (record.get("id") == null) {
				throw new IntegrityException("Record without an id: " + record);
			}
		}

		@Override
		public void writeJSONString(Writer out) throws IOException {
			record.writeJSONString(out);
		}
	}
}
