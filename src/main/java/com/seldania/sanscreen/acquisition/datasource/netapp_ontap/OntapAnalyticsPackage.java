/*
 * Collects one snapshot of an ONTAP cluster per poll, reports its model data, then turns it into
 * one datalake payload for each configured analytics measurement and reports each payload. A
 * static map links each measurement name to a transform function. Every transform gets a context
 * holding both the current cluster and the one kept from the previous poll, so the instance
 * carries that cluster from one call to the next. Errors from single transforms or reports are
 * gathered into one aggregate and handed to ZapiClient.throwAggregateErrors at the end, so one bad
 * measurement does not block the others. A report failure whose message carries the 502 Bad
 * Gateway text is the exception: it ends the measurement loop early.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap;

import com.google.common.collect.Sets;
import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder.ClusterIntegrationBuilder;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.NetAppOntapPerformanceConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.OntapAnalyticsConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.AggregateTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.CifsNodeTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.CifsVServerTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.ClusterTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.CopyManagerTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.DiskConsituentTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.DiskTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.EnvSensorTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.ExtCacheTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.FcpLifTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.FcpPortTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.FpolicyServerTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.FpolicyTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.HostAdapterTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.IscsiLifTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.LifTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.LunTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.NamespaceConstituentTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.Nfsv3NodeTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.Nfsv3Transformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.Nfsv41NodeTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.Nfsv41Transformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.Nfsv4NodeTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.Nfsv4Transformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.NicCommonTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.NvmfFcLifTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.ObjectStoreClientOpTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OffboxVscanServerTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OffboxVscanTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapIntegrationContext;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapPerfTransformerBase;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.PathTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.PolicyGroupTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.ProcessorTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.QtreeTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.QuotaTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.ResourceHeadroomAggrTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.ResourceHeadroomCpuTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.SnapMirrorTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.SystemNodeTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.TokenManagerTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.VolumeNodeTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.VolumeTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.VserverTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.WaflCompAggrBinTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.WaflCompAggrVolBinTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.WaflHyaPerAggrTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.WaflHyaSizerTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.WaflTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.WorkloadDetailTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.WorkloadDetailVolumeTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.WorkloadTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.WorkloadVolumeTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.recordings.MultiSampleRecordingSession;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSession;
import com.seldania.sanscreen.acquisition.integration.datasource.BaseIntegrationPackage;
import com.seldania.sanscreen.acquisition.integration.datasource.DatalakeReportListener;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Integration package that reuses the data source's recording session and keeps no start, stop or
 * sample-success behaviour of its own. The only work it does is in doCollectAndReport.
 */
public class OntapAnalyticsPackage extends BaseIntegrationPackage<OntapAnalyticsConfiguration> {
   private static final Logger LOG = Logger.getLogger(OntapAnalyticsPackage.class);
   /**
    * Supplied by the owning data source and returned by both createRecordingSession and
    * getRecordingSession, so every recording made by this package goes into that one shared
    * session.
    */
   private final MultiSampleRecordingSession recordingSession;
   private final NetAppOntapPerformanceConfiguration perfConfig;
   private final String effectivePackageName;
   /**
    * Cluster from the last poll, used by transforms that need the previous sample. It is null
    * before the first poll. It can become null again if collection throws before the current
    * cluster is read, because the finally block copies currentIntegration into it even when that
    * is still null.
    */
   private ZapiCluster previousIntegration;

   /**
    * Built once at class load and shared by every instance. It is only read after
    * initTransformerMap returns, so the order of entries does not matter; the order of the
    * configured measurement list drives the loop.
    */
   private static final Map<String, Function<OntapIntegrationContext, DatalakePayload>> transformers = initTransformerMap();

   /**
    * Keys must match the names in OntapAnalyticsConfiguration.ONTAP_ANALYTIC_MEASUREMENTS exactly.
    * A configured name with no entry here produces an "Unimplemented integration transform" error
    * on every poll instead of a payload.
    */
   private static Map<String, Function<OntapIntegrationContext, DatalakePayload>> initTransformerMap() {
      Map<String,  Function<OntapIntegrationContext, DatalakePayload>> transformers = new HashMap<>();
      transformers.put("aggregate", AggregateTransformer::transformAggregates);
      transformers.put("cifs:node", CifsNodeTransformer::transformCifsNodes);
      transformers.put("cifs:vserver", CifsVServerTransformer::transformCifsVServers);
      transformers.put("cluster", ClusterTransformer::transformCluster);
      transformers.put("storage_virtual_machine", VserverTransformer::transformTotalVServers);
      transformers.put("copy_manager", CopyManagerTransformer::transformCopyManagers);
      transformers.put("disk", DiskTransformer::transformDisks);
      transformers.put("disk:constituent", DiskConsituentTransformer::transformDiskConstituents);
      transformers.put("environment-sensors-get-iter", EnvSensorTransformer::transformEnvSensors);
      transformers.put("ext_cache_obj", ExtCacheTransformer::transformExtCaches);
      transformers.put("fcp_lif", FcpLifTransformer::transformFcpLifs);
      transformers.put("fcp_port", FcpPortTransformer::transformFcpPorts);
      transformers.put("fpolicy", FpolicyTransformer::transformFpolicies);
      transformers.put("fpolicy_server", FpolicyServerTransformer::transformFpolicyServers);
      transformers.put("hostadapter", HostAdapterTransformer::transformHostAdapters);
      transformers.put("iscsi_lif", IscsiLifTransformer::transformIscsiLifs);
      transformers.put("lif", LifTransformer::transformLifs);
      transformers.put("lun", LunTransformer::transformLuns);
      transformers.put("namespace:constituent", NamespaceConstituentTransformer::transformNamespaces);
      transformers.put("nfsv3", Nfsv3Transformer::transformNfsv3s);
      transformers.put("nfsv3:node", Nfsv3NodeTransformer::transformNfsv3Nodes);
      transformers.put("nfsv4", Nfsv4Transformer::transformNfsv4s);
      transformers.put("nfsv4:node", Nfsv4NodeTransformer::transformNfsv4Nodes);
      transformers.put("nfsv4_1", Nfsv41Transformer::transformNfsv41s);
      transformers.put("nfsv4_1:node", Nfsv41NodeTransformer::transformNfsv41Nodes);
      transformers.put("nic_common", NicCommonTransformer::transformNics);
      transformers.put("nvmf_fc_lif", NvmfFcLifTransformer::transformNvmfFcLifs);
      transformers.put("object_store_client_op", ObjectStoreClientOpTransformer::transformObjectStoreClientOps);
      transformers.put("offbox_vscan", OffboxVscanTransformer::transformOffboxVscans);
      transformers.put("offbox_vscan_server", OffboxVscanServerTransformer::transformOffboxVscanServers);
      transformers.put("path", PathTransformer::transformPaths);
      transformers.put("policy_group", PolicyGroupTransformer::transformPolicyGroups);
      transformers.put("processor", ProcessorTransformer::transformProcessors);
      transformers.put("qtree", QtreeTransformer::transformQtrees);
      transformers.put("quota", QuotaTransformer::transformQuotas);
      transformers.put("resource_headroom_aggr", ResourceHeadroomAggrTransformer::transformResourceHeadroomAggrs);
      transformers.put("resource_headroom_cpu", ResourceHeadroomCpuTransformer::transformResourceHeadroomCpus);
      transformers.put("snapmirror", SnapMirrorTransformer::transformSnapMirrors);
      transformers.put("system:node", SystemNodeTransformer::transformNodes);
      transformers.put("token_manager", TokenManagerTransformer::transformTokenManagers);
      transformers.put("volume", VolumeTransformer::transformVolumes);
      transformers.put("volume:node", VolumeNodeTransformer::transformVolumeNodes);
      transformers.put("wafl_comp_aggr_bin", WaflCompAggrBinTransformer::transformWaflCompAggrBin);
      transformers.put("wafl_comp_aggr_vol_bin", WaflCompAggrVolBinTransformer::transformWaflCompAggrVolBin);
      transformers.put("wafl_hya_per_aggr", WaflHyaPerAggrTransformer::transformWaflHyaPerAggrs);
      transformers.put("wafl_hya_sizer", WaflHyaSizerTransformer::transformWaflHyaSizers);
      transformers.put("wafl", WaflTransformer::transformWafls);
      transformers.put("workload_detail", WorkloadDetailTransformer::transformWorkloadDetails);
      transformers.put("workload_detail_volume", WorkloadDetailVolumeTransformer::transformWorkloadDetailVolumes);
      transformers.put("workload", WorkloadTransformer::transformWorkloads);
      // Mapping a name to transformNoOp counts it as implemented, so it raises no unimplemented
      // error while still going through the same transform and report steps as the other entries.
      transformers.put("workload_queue_dblade", OntapPerfTransformerBase::transformNoOp);
      transformers.put("workload_volume", WorkloadVolumeTransformer::transformWorkloadVolumes);

      // The per-vserver lif measurements are known but not transformed.
      transformers.put("iscsi_lif:vserver", OntapPerfTransformerBase::transformNoOp);
      transformers.put("fcp_lif:vserver", OntapPerfTransformerBase::transformNoOp);

      return transformers;
   }

   /**
    * Only stores its arguments and registers the report listener. No cluster is contacted until
    * the first doCollectAndReport call.
    */
   public OntapAnalyticsPackage(BaseDataSource dataSource, NetAppOntapPerformanceConfiguration perfConfig,
                                OntapAnalyticsConfiguration configuration, DataSourceSampleListener dataSourceSampleListener,
                                DatalakeReportListener reportListener, MultiSampleRecordingSession recordingSession,
                                String effectivePackageName) {
      // The last two base-class arguments are passed as null.
      super(dataSource, configuration, dataSourceSampleListener, null, null);
      this.recordingSession = recordingSession;
      this.perfConfig = perfConfig;
      // Registers the listener so that payloads passed to reportDatalakePayload reach it.
      addDatalakeReportsListener(reportListener);
      this.effectivePackageName = effectivePackageName;
   }

   /**
    * Reports no test results; the returned list is always empty.
    */
   @Override
   protected List<PackageTestResult> doTest() {
      return new ArrayList<>();
   }

   @Override
   protected void doCollectAndReport(BaseDataSource dataSource, TimeoutTracker tracker) throws FrameworkException, DataSourceErrorException {
      // Takes the timestamp from the server's clock through the communication manager. That one
      // value stamps every payload and every error key for this poll.
      long ciTsMs = ServiceManager.getInstance().getCommunicationManager().getServerTime();
      doCollectAndReport(ciTsMs, tracker);
   }

   /**
    * Runs the steps in this order: collect, read the cluster, report the model data, then
    * transform and report each measurement. Transform and report errors are gathered rather than
    * thrown. Errors from collection or model reporting propagate out of the try block, but the
    * finally block still updates previousIntegration and hands the gathered errors on.
    */
   protected void doCollectAndReport(long ciTsMs, TimeoutTracker tracker) throws DataSourceErrorException, FrameworkException {
      // On the first time through the collect/transform/report loop, we don't have a previous integration.
      // we'll create an empty one here.
      if (previousIntegration == null) {
         // A throwaway root named "analytics" gives the first poll an empty previous cluster, so
         // transforms never receive null for it. A later poll rebuilds it the same way if a failed
         // collection has reset the field to null.
         ZapiClusterRoot clusterRoot = new ZapiClusterRoot("analytics");
         previousIntegration = clusterRoot.createAndAddCluster("analytics");
      }

      ZapiCluster currentIntegration = null;
      // A fresh root for each poll. Its error aggregate is the single collector that every failure
      // branch below adds to.
      ZapiClusterRoot clusterRoot = new ZapiClusterRoot("analytics");
      AggregatedDataSourceErrorsException zapiErrors = clusterRoot.getZapiErrors();

      try {
         // Acquire model data and report it, then transform and report each measurement.

         ClusterIntegrationBuilder.collect(this, perfConfig, clusterRoot);

         // Assigned only after collect returns. If collect throws, this stays null and the finally
         // block stores null as the previous cluster.
         currentIntegration = clusterRoot.getCluster();

         // Model data is reported before any measurement payload is built from the same cluster.
         reportModelData(clusterRoot, tracker);

         // Built once and shared by every measurement transform in this poll, so all of them see
         // the same current cluster, previous cluster and timestamp.
         OntapIntegrationContext ctx = new OntapIntegrationContext(configuration, currentIntegration, previousIntegration, ciTsMs, false);

         // don't forget - previousIntegration starts out *empty* but is set to currentIntegration in the finally block!
         for (String measurement : OntapAnalyticsConfiguration.ONTAP_ANALYTIC_MEASUREMENTS) {
            // A missing transform is recorded as an error under the key from
            // buildTransformErrorKey, and the loop moves on to the next measurement.
            if (!transformers.containsKey(measurement)) {
               String errorMessage = "Unimplemented integration transform: " + measurement;
               String errorKey = buildTransformErrorKey(configuration.getCategory(), measurement, ciTsMs);
               DataSourceErrorException unimplementedTransformE = new DataSourceErrorException(
                  DataSourceErrorType.INTERNAL_ERROR, errorMessage, errorMessage);
               zapiErrors.addException(unimplementedTransformE, errorKey);
            } else {
            // use the entry in the map to transform the clusters.  no exceptions should be propagated from here.
               DatalakePayload payload;
               try {
                 // Catching Throwable means a RuntimeException or an Error from one transform
                 // cannot stop the remaining measurements.
                 payload = transformers.get(measurement).apply(ctx);
               } catch (Throwable t) {
                 // The message can be null, for example for a bare NullPointerException. In that
                 // case the recorded error carries a null message.
                 String errorMessage = t.getMessage();
                 DataSourceErrorException dsee = new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
                                                                             errorMessage, errorMessage, t);
                 LOG.error(NetAppOntapDataSource.buildLogMessage(this, errorMessage));
                 // Uses the short form "transform <category> <measurement> <ciTsMs>", for example
                 // "transform perf lun 1000", not the longer form from buildTransformErrorKey.
                 String errorKey = String.format("transform %s %s %d", configuration.getCategory(),
                                                measurement, ciTsMs);
                 zapiErrors.addException(dsee, errorKey);
                 // Skips reporting, because no payload exists for this measurement.
                 continue;
               }
               try {
                  // safeReportDatalakePayload records DataSourceErrorException and most
                  // FrameworkException failures itself. The only exception it rethrows is a
                  // FrameworkException whose message contains the 502 Bad Gateway text.
                  safeReportDatalakePayload(payload, tracker, zapiErrors);
               } catch (FrameworkException fe) {
                  String errorMessage = fe.getMessage();
                  DataSourceErrorException dsee = new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
                    errorMessage, errorMessage, fe);
                  LOG.error(NetAppOntapDataSource.buildLogMessage(this, errorMessage));
                  String errorKey = String.format("transform %s %s %d", configuration.getCategory(),
                    measurement, ciTsMs);
                  zapiErrors.addException(dsee, errorKey);
                  // Ends the loop, so no later measurement is reported in this poll. The same 502
                  // failure has already been recorded inside safeReportDatalakePayload under its
                  // report key, and is recorded again here under the transform key.
                  break;
               } catch (Throwable t) {
                  // Catches runtime failures that escape the report step. They are logged with
                  // their stack trace and recorded under a "report" key, and the loop continues.
                  String errorMessage = t.getMessage();
                  DataSourceErrorException dsee = new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
                                                                              errorMessage, errorMessage, t);
                  LOG.error(NetAppOntapDataSource.buildLogMessage(this, errorMessage), t);
                  String errorKey = String.format("report %s %s %d", configuration.getCategory(),
                                                 measurement, ciTsMs);
                  zapiErrors.addException(dsee, errorKey);
               }
            }
         }

      } finally {
         // the current becomes previous for the next round.
         previousIntegration = currentIntegration;
         // Runs after success and after failure alike, so errors gathered before a collection or
         // model-report failure are still handed on together.
         ZapiClient.throwAggregateErrors(this, zapiErrors, "analytics");
      }
   }

   /**
    * Reports one payload and turns its failures into entries in the given aggregate. It throws
    * only when the server path returned a 502, which signals the caller to stop sending.
    */
   private void safeReportDatalakePayload(DatalakePayload payload, TimeoutTracker tracker,
      AggregatedDataSourceErrorsException integrationErrrors) throws FrameworkException {
	   try {
		   reportDatalakePayload(payload, tracker);
	   } catch(DataSourceErrorException dsee) {
         // The error key comes from the payload itself, so it names the payload's own category,
         // measurement and timestamp.
         integrationErrrors.addException(dsee, buildReportErrorKey(payload));
	   } catch(FrameworkException fe) {
         String errorMessage = fe.getMessage();
         // Recorded as FAILED_TO_SEND_TO_SERVER before the 502 check, so the error is kept even
         // when the exception is then rethrown.
         DataSourceErrorException dsee = new DataSourceErrorException(DataSourceErrorType.FAILED_TO_SEND_TO_SERVER,
                                                                     errorMessage, errorMessage, fe);
         integrationErrrors.addException(dsee, buildReportErrorKey(payload));
         // 502 that came from the communication layer means we should stop
         if (StringUtils.containsIgnoreCase(errorMessage, "502 error is Bad Gateway")) {
        	 throw fe;
         }
	   }
   }

   /**
    * For example, category "perf", integration "cifs:node" and ciTsMs 1000 give "transform zapi to
    * influxdb perf cifs:node 1000".
    */
   private static String buildTransformErrorKey(String category, String integration, long ciTsMs) {
      return String.format("transform zapi to influxdb %s %s %d", category, integration, ciTsMs);
   }

   /**
    * For example, a payload with category "perf", measurementName "lun" and ciTsMs 1000 gives
    * "report influxdb perf lun 1000".
    */
   private static String buildReportErrorKey(DatalakePayload payload) {
      return String.format("report influxdb %s %s %d", payload.category, payload.measurementName, payload.ciTsMs);
   }

   @Override
   protected void doStart() {

   }

   @Override
   protected void doStop() {

   }

   @Override
   public Set<String> getConfiguredIntegrationTypes() {
      // Returns a new set on every call, built from the configured measurement list rather than
      // from the transformer map's keys.
      return Sets.newHashSet(OntapAnalyticsConfiguration.ONTAP_ANALYTIC_MEASUREMENTS);
   }

   /**
    * Final, so subclasses cannot make the package open its own session instead of reusing the data
    * source's.
    */
   @Override
   protected final RecordingSession createRecordingSession(PackageConfiguration configuration, String logPrefix) {
      // never open a new session, always reuse the one supplied by the data source
      return recordingSession;
   }

   @Override
   public MultiSampleRecordingSession getRecordingSession() {
      return recordingSession;
   }

   @Override
   public void dataSourceStarting(BaseDataSource dataSource) {
      // do nothing
   }

   @Override
   public void dataSourceStopping(BaseDataSource dataSource) {
      // do nothing
   }

   /**
    * Always true: this package asks for audit to be suppressed.
    */
   @Override
   public boolean suppressAudit() {
      return true;
   }

   /**
    * Final and empty, so a successful sample triggers nothing in this package or in any subclass.
    */
   @Override
   public final void sampleSuccessful(BaseDataSource baseDataSource, PollingPackage aPackage) {
      // do nothing
   }

   /**
    * Returns the name supplied at construction, unchanged.
    */
   public String getEffectivePackageName() {
      return effectivePackageName;
   }
}
