/*
 * Collects an Isilon cluster's inventory over SSH and reports it as a single storage foundation
 * record. doFoundation first picks how to gather data: a live run always stamps recording version
 * 1 and goes through IsilonStreamBuilder, while a simulated run reads the version back from the
 * recorded session and, when it is absent, takes the older recording-client path. The filled
 * IsilonClusterRoot model is reported, transformed into a StorageRoot, and summarized with a
 * node-number map before the final foundation report. Crawl mode stops right after gathering, and
 * on the older path it also runs every crawl-enabled command plus help output. doTest gathers the
 * same model through the stream builder and reports the cluster GUID.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.IsilonClusterBuilder;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.IsilonHelpBuilder;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.stream.IsilonStreamBuilder;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.config.IsilonConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonNode;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonNodes;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transform.IsilonTransform;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonRecordingSSHClient;
import com.seldania.sanscreen.acquisition.foundation.datasource.BaseStorageFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.FoundationUpdateHandler;
import com.seldania.sanscreen.acquisition.foundation.datasource.OriginatorProvider;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceLifeCycleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.RootFactory;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.DefaultRecordingStreamsProvider;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.RecordingSSHClient;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.SSHClientFactoryJSCH;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class IsilonDataSource extends
	BaseStorageFoundationPackage<IsilonConfiguration, IsilonFoundationSummaryData> implements
	IsilonDatasourceMBean {
    private static final Logger logger = Logger.getLogger(IsilonDataSource.class);

    /**
     * Property name under which the recording version is written to a live recording session and
     * read back from a simulated one.
     */
    private static final String RECORDING_VERSION_KEY = "RecordingVersion";
    /**
     * Written to every live recording; a simulated session lacking any value for the key falls
     * back to the non-stream path.
     */
    private static final String RECORDING_VERSION = "1";

    public IsilonDataSource(BaseDataSource baseDataSource,
	    IsilonConfiguration configuration, DataSourceLifeCycleListener dataSourceLifeCycleListener,
	    DataSourceSampleListener dataSourceSampleListener,
	    FoundationUpdateHandler foundationUpdateHandler, OriginatorProvider originatorProvider) {
	super(baseDataSource, configuration, dataSourceLifeCycleListener, dataSourceSampleListener,
		foundationUpdateHandler, originatorProvider);
    }

    @Override
    protected void doStart() throws FrameworkException, DataSourceErrorException {
	// Nothing to do
    }
    
    @Override
    protected void doStop() throws FrameworkException, DataSourceErrorException {
	// Nothing to do
    }
    
    @Override
    protected List<PackageTestResult> doTest() throws FrameworkException, DataSourceErrorException {
        
	List<PackageTestResult> results = new ArrayList<PackageTestResult>();
	try {
	    IsilonClusterRoot modelRoot = new IsilonClusterRoot(getConfiguration().getIP());

	    // The true flag marks this as a test run, while doFoundation passes false; only a
	    // SchemaException becomes a FAILED result, and any other exception propagates to the
	    // caller.
	    IsilonStreamBuilder.build(this, modelRoot, true);
	    results.add(new PackageTestResult(PackageTestResult.Result.PASSED, "Cluster GUID = "
		    + modelRoot.getCluster().getGUID()));
	} catch (SchemaException ex) {
	    results.add(new PackageTestResult(PackageTestResult.Result.FAILED, ex.getMessage()));
	}
	return results;
    }
    
    @Override
    protected void doFoundation() throws SchemaException, FrameworkException, DataSourceErrorException {
	/*
	 * Check if SSHClient should be stream and recording based
	 */
	String recordingVersion = getRecordingVersion();
	// StringUtils.isEmpty treats null and "" alike, so a simulated session without the property
	// uses runSimulationOnlyWithoutStreamSshClient.
	boolean isUsingStreamSshClient = !StringUtils.isEmpty(recordingVersion);
	
	IsilonClusterRoot modelRoot = new IsilonClusterRoot(getConfiguration().getIP());
	try {
	    if (isUsingStreamSshClient) {
		IsilonStreamBuilder.build(this, modelRoot, false);
	    } else {
		runSimulationOnlyWithoutStreamSshClient(modelRoot);
	    }
	} catch (DataSourceErrorException ex) {
	    // Only the root-access refusal is rewritten into an invalid-credentials error that carries
	    // the user id and the device's message for the InvalidUser page; any other failure is
	    // rethrown unchanged.
	    if (containsCaseInsensitiveMatch(ex.getLogMessage(),
		    "Commands not enabled for role-based administration require root user access")) {
		String errorMessage = "Response received when executing the command " + " is :"
			+ ex.getLogMessage();

		EnhancedErrorDetail eed = new EnhancedErrorDetail("InvalidUser.html",
			getConfiguration().getIP(),
			"Commands not enabled for role-based administration require root user access");
		eed.addParam("userId", getConfiguration().getUser());
		eed.addParam("filerMessage", ex.getLogMessage());
		throw DataSourceErrorException.createWithEnhanced(
			DataSourceErrorType.INVALID_LOGIN_CREDENTIALS, errorMessage, eed);
	    }
	    throw ex;
	}
	
	if (isCrawling()) {
	    // Stop here if we are only crawling
	    return;
	}

	// The raw model is reported before it is transformed into the schema root.
	reportModelData(modelRoot);

	RootFactory rootFactory = new RootFactory(getConfiguration().getDataSourceName());

	StorageRoot storageRoot = rootFactory.createStorageRoot(getOriginatorID(null), "IsilonSSH");

	IsilonTransform isilonTransform = new IsilonTransform(modelRoot, storageRoot);
	isilonTransform.transform();

	// The IP of this storage becomes the prefix of every node id in the map built next.
	Storage storage = storageRoot.getSingleStorage();
	Map<Integer, String> lnnToNodeIdMappings = getLnntoNodeIdMap(modelRoot, storage.getIP());
	IsilonFoundationSummaryData summaryData = new IsilonFoundationSummaryData(storage,
		lnnToNodeIdMappings);
	summaryData.setRecordingVersion(recordingVersion);

	modelRoot = null;

	reportFoundationData(storageRoot, null, summaryData);
    }
    
    /**
     * Maps each node's logical node number to "<storage IP>:<node key>", so node number 2 with key
     * K gives 2 -> "<ip>:K"; if two nodes share a logical number, the one seen later in iteration
     * replaces the earlier.
     */
    private Map<Integer, String> getLnntoNodeIdMap(IsilonClusterRoot modelRoot,
	    String storageKeyString) {
	Map<Integer, String> lnnToNodeIdMappings = new HashMap<Integer, String>();
	IsilonNodes isilonNodes = modelRoot.getCluster().getNodes();
	for (Map.Entry<IsilonNode.IsilonNodeKey, IsilonNode> nodeEntry : isilonNodes.entrySet()) {
	    lnnToNodeIdMappings.put(nodeEntry.getValue().getLogicalNodeNum(),
		    storageKeyString + ":" + nodeEntry.getKey().toString());
	}
	return lnnToNodeIdMappings;
    }

    /**
     * Runs every command flagged for crawling with errors ignored, then gathers help output; the
     * commands use the passed configuration, while the help builder takes getConfiguration().
     */
    public void crawl(SSHClient client, IsilonConfiguration isilonConfiguration) {

	for (IsilonCommand.Command command : IsilonCommand.Command.values()) {
	    if (command.isCrawl()) {
		IsilonCommand.executeIgnoreErrors(command, client, isilonConfiguration);
	    }
	}

	new IsilonHelpBuilder(client, getConfiguration()).build();
    }

    /**
     * Each pattern is compiled as a regular expression, so metacharacters in it are not literal;
     * find() accepts a match anywhere in content, and the first matching pattern returns true.
     */
    private boolean containsCaseInsensitiveMatch(String content, String... patterns) {

	// Check against all patterns
	for (String pattern : patterns) {
	    Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
	    Matcher m = p.matcher(content);
	    if (m.find()) {
		return true;
	    }
	}
	return false;
    }
    
    /**
     * When simulating, the version comes from the recorded root sample's description and may be
     * null; otherwise it is stored in the current recording session and the constant is returned,
     * so live runs always use the stream client.
     */
    private String getRecordingVersion() {
	if (isSimulating()) {
	    return getConfiguration().getSimulationSession().getRootSample().getDescription()
		    .getProperty(RECORDING_VERSION_KEY);
	}
	getRecordingSession().setRecordingProperty(RECORDING_VERSION_KEY, RECORDING_VERSION);
	return RECORDING_VERSION;
    }
    
    private void runSimulationOnlyWithoutStreamSshClient(IsilonClusterRoot modelRoot)
	    throws DataSourceErrorException {
	// getRecordingVersion yields an empty version only in simulation, so any live call reaching
	// here is reported as an internal error.
	if (!isSimulating()) {
	    String error = "This code only runs in simulation mode";
	    throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, error, error);
	}

	RecordingSSHClient sshClient = null;
	try {
	    SSHClientFactoryJSCH sshClientFactory = new SSHClientFactoryJSCH();
	    // isSimulating() is always true at this point because of the guard above.
	    sshClient = new IsilonRecordingSSHClient(getLogPrefix(), sshClientFactory,
		    new DefaultRecordingStreamsProvider(this), isSimulating(), getConfiguration()
			    .getRetryCount());

	    sshClient.login(this.getConfiguration().getUser(), this.getConfiguration().getPassword(), 
		    this.getConfiguration().getIP(),
		    this.getConfiguration().getSSHPort(), this.getConfiguration().getTimeoutMilliseconds());
	    IsilonClusterBuilder builder = new IsilonClusterBuilder(sshClient,
		    getConfiguration());
	    // Fills modelRoot in place through the logged-in client.
	    builder.build(modelRoot);

	    // Are we just crawling?
	    if (isCrawling()) {
		logger.info(PackageContext.getLogPrefix() + " - Crawling");
		crawl(sshClient, getConfiguration());
	    }
	} finally {
	    // Still null when client construction failed, in which case there is no session to log
	    // out.
	    if (sshClient != null) {
		sshClient.logout();
	    }
	}
    }
}
