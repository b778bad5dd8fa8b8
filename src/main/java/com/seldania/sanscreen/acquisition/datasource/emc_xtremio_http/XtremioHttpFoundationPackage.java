/*
 * Runs the XtremIO REST data source, which has a connection test and a foundation pass that turns
 * each cluster on the management server into a reported storage tree. doTest pings the configured
 * address and only then opens an XtremioClient to list cluster ids. doFoundation either crawls the
 * device or, for each cluster id, builds the XtremIO model with ClusterBuilder and reports it. It
 * then transforms the model into a StorageRoot, stamps the root's Info with the XMS and REST
 * versions, and reports it with an XtremioFoundationSummaryData. One client serves the whole pass
 * and is closed at the end.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder.ClusterBuilder;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder.XtremioClient;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder.XtremioObject;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder.XtremioObjects;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder.XtremioType;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.config.XtremioHttpConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioModelRoot;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.transform.XtremioTransform;
import com.seldania.sanscreen.acquisition.foundation.datasource.BaseStorageFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.FoundationUpdateHandler;
import com.seldania.sanscreen.acquisition.foundation.datasource.OriginatorProvider;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorRuntimeException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceLifeCycleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.schema.Info;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.RootFactory;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;
import com.seldania.sanscreen.acquisition.util.common.DataSourceTestUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.log4j.Logger;

public class XtremioHttpFoundationPackage extends BaseStorageFoundationPackage<XtremioHttpConfiguration, XtremioFoundationSummaryData> implements XtremioHttpFoundationPackageMBean {
    private static final Logger logger = Logger.getLogger(XtremioHttpFoundationPackage.class);

    public XtremioHttpFoundationPackage(BaseDataSource dataSource, XtremioHttpConfiguration configuration, DataSourceLifeCycleListener dataSourceLifeCycleListener,
                                        DataSourceSampleListener dataSourceSampleListener, FoundationUpdateHandler foundationUpdateHandler, OriginatorProvider originatorProvider) {
        super(dataSource, configuration, dataSourceLifeCycleListener, dataSourceSampleListener, foundationUpdateHandler, originatorProvider);
    }

    @Override
    protected List<PackageTestResult> doTest() throws FrameworkException, DataSourceErrorException {
        final List<PackageTestResult> results = new ArrayList<PackageTestResult>();
        final XtremioHttpConfiguration configuration = getConfiguration();
        final PackageTestResult pingResult = DataSourceTestUtils.ping(configuration.getIP());
        results.add(pingResult);
        // A failed ping ends the test with just that result, so no client connection is attempted.
        if (pingResult.isFailed()) {
            return results;
        }
        // Listing cluster ids is the test command. Any exception becomes a failed result carrying
        // its message instead of propagating, and try-with-resources closes the client.
        try(XtremioClient client = new XtremioClient(this)) {
            client.getClusterIds();
            results.add(PackageTestResult.commandExecutionSuccessful());
        } catch(Exception e) {
            results.add(PackageTestResult.commandExecutionFailed(e.getMessage()));
            logger.error("Failed to execute test command on device: " + e.getMessage(), e);
        }
        return results;
    }

    /**
     * Nothing is set up or torn down here, because each foundation pass and each test creates its
     * own client.
     */
    @Override
    protected void doStart() throws FrameworkException, DataSourceErrorException {
    }

    @Override
    protected void doStop() throws FrameworkException, DataSourceErrorException {
    }

    @Override
    protected void doFoundation() throws SchemaException, FrameworkException, DataSourceErrorException {
        // Declared outside the try so the finally block can close it; closeQuietly ignores null if
        // the constructor throws and swallows errors raised while closing.
        XtremioClient client = null;
        try {
            client = new XtremioClient(this);
            // Crawling mode walks the device through the client and reports no foundation data.
            if (isCrawling()) {
                logger.info("Crawling device " + getConfiguration().getIP());
                client.crawl();
            } else {
                // Fetched once and reused for every cluster; it is null when the XMS lookup finds
                // nothing or fails.
                final String xmsVersion = getXmsVersion(client);
                for (Long clusterId : client.getClusterIds()) {
                    final XtremioModelRoot modelRoot = buildModel(client, clusterId);
                    StorageRoot storageRoot = transformModel(modelRoot);
                    Info info = storageRoot.getInfo();
                    info.setCommunicationMethodVersion(xmsVersion);
                    info.setCommunicationMethodClientName("RESTful API");
                    info.setCommunicationClientMethodDescription("XtremIO RESTful API");
                    info.setCommunicationMethodClientVersion(Integer.toString(client.getRestApiVersion()));
                    // The summary is created after the transform because it maps the model's
                    // XtremIO ids to keys in the transformed storage root, and its creation fails
                    // if these do not line up.
                    reportFoundationData(storageRoot, null, XtremioFoundationSummaryData.create(client.getRestApiVersion(), modelRoot, storageRoot));
                }
            }
        } catch (DataSourceErrorRuntimeException e) {
            throw e.getDataSourceErrorException();
        } finally {
            IOUtils.closeQuietly(client);
        }
    }

    /**
     * Reads the version field of the first XMS object. It returns null when there is none or the
     * query fails, and logs the failure at info level so a missing version does not stop
     * foundation.
     */
    private String getXmsVersion(XtremioClient client) {
        try {
            Iterator<XtremioObject> xmsObjects = new XtremioObjects(null, XtremioType.XMS, client).iterator();
            if (!xmsObjects.hasNext()) {
                return null;
            }
            return xmsObjects.next().getString("version", null);
        } catch (DataSourceErrorException e) {
            logger.info("Failed to retrieve XMS version: " + e.getMessage());
            return null;
        }
    }

    private XtremioModelRoot buildModel(XtremioClient client, Long clusterId) throws DataSourceErrorException, FrameworkException {
        // Timings are logged with formatDurationHMS; for example, 65000 ms prints as 00:01:05.000.
        long t0 = System.currentTimeMillis();
        XtremioModelRoot modelRoot = new XtremioModelRoot(clusterId);
        modelRoot.setXmsHost(configuration.getIP());
        modelRoot.setXmsUrl(client.getConfig().getHostUri());
        // ClusterBuilder fills modelRoot in place for the given cluster id after the XMS host and
        // URL have been set on it.
        ClusterBuilder.build(client, modelRoot, clusterId);
        logger.info("Built model for cluster " + modelRoot.getCluster().getName() + " in " + DurationFormatUtils.formatDurationHMS(System.currentTimeMillis() - t0));

        t0 = System.currentTimeMillis();
        // The raw model is reported before the transform, so it reaches the listener even if the
        // transform or the summary creation fails later.
        reportModelData(modelRoot);
        logger.info("Reported model data in " + DurationFormatUtils.formatDurationHMS(System.currentTimeMillis() - t0));
        return modelRoot;
    }

    private StorageRoot transformModel(XtremioModelRoot modelRoot) throws FrameworkException, SchemaException {
        final XtremioCluster xtremioCluster = modelRoot.getCluster();
        // The cluster's NAA system id serves as the originator key and its name as the display
        // name, and both are used to obtain the originator id for the new root.
        final String originatorKey = xtremioCluster.getNaaSysId();
        final String originatorDisplayName = xtremioCluster.getName();
        final long originatorID = getOriginatorID(originatorKey, originatorDisplayName);
        final RootFactory rootFactory = new RootFactory(configuration.getDataSourceName());
        StorageRoot storageRoot = rootFactory.createStorageRoot(originatorID, "XtremIO");
        storageRoot.setOriginatorKey(originatorKey);
        // The transform fills storageRoot from the model in place.
        XtremioTransform.transform(modelRoot, storageRoot);
        return storageRoot;
    }
}
