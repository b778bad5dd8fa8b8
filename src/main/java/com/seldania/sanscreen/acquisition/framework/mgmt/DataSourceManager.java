package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceTestResult;
import com.soltevo.oci.platform.http.RmiHttpRuntimeException;
import com.seldania.acqutil.process.NamedThreadFactory;
import com.seldania.sanscreen.acquisition.domain.AcquisitionUnit;
import com.seldania.sanscreen.acquisition.framework.FoundationLicenseException;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.Package;
import com.seldania.sanscreen.acquisition.framework.datasource.config.ConfigurationFactory;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PollingPackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.domain.DataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.domain.DataSourcePackageAuditRequest;
import com.seldania.sanscreen.acquisition.framework.datasource.domain.DataSourceTestResultRequest;
import com.seldania.sanscreen.acquisition.framework.datasource.domain.UpdateIsActiveForOneDataSourceRequest;
import com.seldania.sanscreen.acquisition.framework.mgmt.scheduler.Limit;
import com.seldania.sanscreen.acquisition.framework.mgmt.scheduler.Scheduler;
import com.seldania.sanscreen.acquisition.framework.mgmt.scheduler.SchedulerTasksExecutor;
import com.seldania.sanscreen.acquisition.util.DeployUtils;
import com.seldania.sanscreen.acquisition.util.SystemUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.UndeclaredThrowableException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;
import javax.ws.rs.ProcessingException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The data source manager is in charge of managing a set of data sources. It
 * makes sure that the proper data source are opened and makes sure that data
 * sources are (re-)polled at scheduled times.
 * <p/>
 * This class is thread safe.
 */
public class DataSourceManager extends FrameworkService implements DataSourceManagerMBean
{
   //
   // Static attributes
   //

   private static final Logger logger = Logger.getLogger(DataSourceManager.class);
   
   private final static int HOUR_MILLIS = 60 * 60 * 1000;

   /**
    * This is the period between syncs in milliseconds; the first sync runs immediately.
    */
   private static final int SYNCHRONIZER_RATE_WITH_SERVICE_COLLECTOR_IN_MILLIS = 4000;
   
   private static final String SYNCHRONIZER_TASK = "Data source manager synchronizer";
   
   /**
    * A data source whose getManual() returns this value is left out of every sync, so it is
    * stopped if it is running.
    */
   private static final int MANUAL_DOWN = 2;

   //
   // Static inner classes
   //

   /**
    * This class holds the two object that represent a data source.
    */
   public static class DataSourceInfo
   {
      private final BaseDataSource dataSourceInstance;
      private final DataSource dataSourceInfoFromServer;

      public DataSourceInfo(BaseDataSource dataSourceInstance, DataSource dataSourceInfoFromServer)
      {
         this.dataSourceInstance = dataSourceInstance;
         this.dataSourceInfoFromServer = dataSourceInfoFromServer;
      }

      public BaseDataSource getDataSourceInstance()
      {
         return dataSourceInstance;
      }

      public DataSource getDataSourceInfoFromServer()
      {
         return dataSourceInfoFromServer;
      }
      
      public boolean isChanged(DataSource that) 
      {
         return isChanged(dataSourceInfoFromServer, that);
      }
      
      public static boolean isChanged(DataSource one, DataSource another)
      {
         return (((one.getId() != another.getId())) || (!one.getName().equals(another.getName()))
               || (one.getResumeTime() != another.getResumeTime())
               || (!one.getAttributes().equals(another.getAttributes())));
      }
   }

   /**
    * This class runs in its own thread and is in charge of running a data source
    * acquisition.
    */
   private static class PollLogic implements Runnable
   {
      /**
       * The weak reference keeps queued or scheduled tasks from holding the manager reachable.
       */
      private final WeakReference<DataSourceManager> dataSourceManager;
      private final String packageToPoll;
      private final BaseDataSource dataSource;
      private final boolean isForced;

      /**
       * @param dataSource The data source to acquire
       * @param packageToPoll The package to collect inventory from
       */
      public PollLogic(DataSourceManager dataSourceManager, String packageToPoll, BaseDataSource dataSource, boolean isForced)
      {
         this.dataSourceManager = new WeakReference<DataSourceManager>(dataSourceManager);
         this.packageToPoll = packageToPoll;
         this.dataSource = dataSource;
         this.isForced = isForced;
      }

      public DataSourceManager getDataSourceManager()
      {
         return dataSourceManager.get();
      }

      @Override
      public void run()
      {
         // Postponed data sources skip the poll entirely, including both follow-up polls below.
         if (dataSource.isPostponed())
         {
            return;
         }
         if (logger.isDebugEnabled())
            logger.debug(getDataSourceManager().getServiceName() + " - Polling with data source "
                  + dataSource.getDataSourceName());

         // The stopping check and the registration share the manager lock that doStop holds. So
         // either doStop sees this data source in acquiringDatasource and stops it, or this run
         // sees isStopping and returns without polling.
         synchronized (getDataSourceManager())
         {
            if (getDataSourceManager().isStopping())
               return;

            // Register the data source as acquiring while holding the manager
            // lock, after the stopping check.
            getDataSourceManager().acquiringDatasource.put(dataSource.getDataSourceName(), dataSource);
         }

         try
         {
            dataSource.run(packageToPoll, isForced);
         }
         catch (Throwable e)
         {
            logger.error(dataSource.getDataSourceName() + " - Uncaught exception while performing acquisition: "
                  + e.getMessage(), e);
            getDataSourceManager().reportError(
                  "Uncaught error while running data source " + dataSource.getDataSourceName(), e);
         }
         finally
         {
            synchronized (getDataSourceManager())
            {
               // Removal under the same lock keeps acquiringDatasource unchanged while doStop
               // iterates it. It happens whether the run succeeded or threw.
               getDataSourceManager().acquiringDatasource.remove(dataSource.getDataSourceName());
            }
         }

         // Both follow-ups run after the data source is deregistered. Each one checks the package
         // name, so only one of them can act in a given run.
         pollPerformancePackageWhenInventoryFinishedTheFirstTime();
         pollPerformancePackageAgainWhenPerformanceFinishedTheFirstTime();
      }
      
      private void pollPerformancePackageWhenInventoryFinishedTheFirstTime()
      {
         if (!"foundation".equals(this.packageToPoll))
         {
            return;
         }

         try
         {
            // The flag lives on the data source instance, so this forced poll happens once per
            // instance. instantiateDataSource presets the flag when the server disables the
            // immediate performance poll.
            if (dataSource.isPerformanceForcedPolledByFoundation()) 
            {
               return;
            }

            for (Package dataSourcePackage : dataSource.getPackages().values())
            {
               // Every other enabled package gets one forced poll. The flag is set before pollNow,
               // so later foundation runs return at the check above.
               if (!dataSourcePackage.getPackageName().equals(this.packageToPoll) && dataSourcePackage.getConfiguration().isEnabled())
               {
                  logger.info(dataSourcePackage.getLogPrefix() + " - Inventory poll has finished. Performance poll is scheduled.");
                  dataSource.setPerformanceForcedPolledByFoundation(true);
                  ServiceManager.getInstance().getDataSourceManager().pollNow(dataSource.getDataSourceName(), dataSourcePackage.getPackageName());
               }
            }
         }
         catch (Throwable e)
         {
            logger.error(dataSource.getDataSourceName() + " - Uncaught exception while forcing performance poll by foundation: "
                  + e.getMessage(), e);
         }
      }
      
      private void pollPerformancePackageAgainWhenPerformanceFinishedTheFirstTime()
      {
         if ("foundation".equals(this.packageToPoll))
         {
            return;
         }

         try
         {
            // This acts only after the foundation follow-up was triggered and before this one was
            // used. The first non-foundation package to finish takes it; packages that finish
            // later return here.
            if (!dataSource.isPerformanceForcedPolledByFoundation() || dataSource.isPerformanceForcedPolledByPerformance())
            {
               return;
            }

            for (Package dataSourcePackage : dataSource.getPackages().values())
            {
               if (dataSourcePackage.getPackageName().equals(this.packageToPoll) && dataSourcePackage.getConfiguration().isEnabled())
               {
                  // The delay in seconds comes from the FORCE_PERFORMANCE_POLL_SLEEP_SECONDS
                  // property, default 15. A non-numeric value throws NumberFormatException, which
                  // the catch below only logs.
                  int performancePollSleepSeconds = Integer.parseInt(ServiceManager.getInstance().getProperty(
                        "FORCE_PERFORMANCE_POLL_SLEEP_SECONDS", "15"));
                  logger.info(dataSourcePackage.getLogPrefix() + " - Performance has finished. Poll it again after " + performancePollSleepSeconds + " seconds.");
                  dataSource.setPerformanceForcedPolledByPerformance(true);
                  // The sleep occupies this pool thread but not the manager lock.
                  Thread.sleep(TimeUnit.SECONDS.toMillis(performancePollSleepSeconds));
                  ServiceManager.getInstance().getDataSourceManager().pollNow(dataSource.getDataSourceName(), dataSourcePackage.getPackageName());
               }
            }
         }
         catch (Throwable e)
         {
            logger.error(dataSource.getDataSourceName() + " - Uncaught exception while forcing performance poll by performance: "
                  + e.getMessage(), e);
         }
      }
   }

   /**
    * This runnable is ran on the asynchronous scheduler. It periodically
    * refreshes the list of data sources.
    */
   private static class Synchronizer implements Runnable
   {
      private final WeakReference<DataSourceManager> dataSourceManager;
      private volatile boolean firstTimeRun;

      public Synchronizer(DataSourceManager dataSourceManager)
      {
         this.dataSourceManager = new WeakReference<DataSourceManager>(dataSourceManager);
         this.firstTimeRun = true;
      }

      public DataSourceManager getDataSourceManager()
      {
         return dataSourceManager.get();
      }

      /**
       * The periodic sync passes includingUpdates false, so it only starts and stops data sources.
       * Changed data sources are restarted only by callers passing true.
       */
      @Override
      public void run()
      {
         // firstTimeRun is true only for the first synchronization.
         getDataSourceManager().synchronizeDataSourcesWithServer(false, firstTimeRun);
         // This is cleared after the first call whether or not that call succeeded, because
         // synchronizeDataSourcesWithServer catches every Throwable.
         firstTimeRun = false;
      }
   }

   /**
    * Data source test running in its own thread.
    */
   private static class DataSourceTest implements Runnable
   {
      private static final List<DataSourceTestResult> NO_TEST_EXECUTED_FAILED = Collections
            .singletonList(new DataSourceTestResult(DataSourceTestResult.Package.NONE,
                  DataSourceTestResult.Result.WARNING, "No data source test being executed"));

      private CommunicationManager communicationManager;
      private DataSource domainDsToTest;
      private String testId;

      private DataSourceTest(String testId, DataSource dsToTest, CommunicationManager communicationManager)
      {
         this.testId = testId;
         this.domainDsToTest = dsToTest;
         this.communicationManager = communicationManager;
      }

      @Override
      public void run()
      {
         String originalThreadName = Thread.currentThread().getName();
         List<DataSourceTestResult> testResults = null;

         if (domainDsToTest != null)
         {
            BaseDataSource baseDataSource = null;
            try
            {
               // A deployment failure is reported, and no result at all is sent for this test id.
               ServiceManager.getInstance().getDeployManager().deployDatasources(domainDsToTest.getDsTypeId());
            }
            catch(FrameworkException e)
            {
               ServiceManager.getInstance().getDataSourceManager().reportError(e.getMessage(), e);
               return;
            }
            try
            {
               baseDataSource = ServiceManager.getInstance().getDataSourceManager().instantiateDataSource(domainDsToTest);
            }
            catch(Exception e)
            {
               // An instantiation failure becomes a single FAILED result. A fallback text is used
               // when the exception has no message.
               ServiceManager.getInstance().getDataSourceManager().reportError(e.getMessage(), e);
               String message = e.getMessage();
               if (StringUtils.isEmpty(message))
               {
                  message = "Failed to instantiate data source " + domainDsToTest.getName();
               }
               testResults = Collections.singletonList(new DataSourceTestResult(DataSourceTestResult.Package.NONE,
                     DataSourceTestResult.Result.FAILED, message));
            }

            if (baseDataSource != null)
            {
               try
               {
                  // Pool threads are reused, so the test suffix is removed in finally.
                  Thread.currentThread().setName(originalThreadName + "/" + baseDataSource.getDataSourceName() + "(test)");
                  testResults = baseDataSource.test();
               }
               finally
               {
                  Thread.currentThread().setName(originalThreadName);
               }
            }
         }

         // Null or empty results are replaced by a single WARNING result, so the service collector
         // always gets a result once deployment succeeded.
         if (testResults == null || testResults.isEmpty())
         {
            testResults = NO_TEST_EXECUTED_FAILED;
         }

         sendTestResultToServiceCollector(testResults);
      }

      private void sendTestResultToServiceCollector(List<DataSourceTestResult> testResults)
      {
         List<com.seldania.sanscreen.acquisition.framework.datasource.domain.DataSourceTestResult> domainTestResults = new LinkedList<com.seldania.sanscreen.acquisition.framework.datasource.domain.DataSourceTestResult>();
         for (DataSourceTestResult serverTestResult : testResults)
         {
            domainTestResults.add(DeployUtils.convertTestResultFromServerToDomain(serverTestResult));
         }
         
         DataSourceTestResultRequest testResultRequest = new DataSourceTestResultRequest();
         testResultRequest.setTestId(testId);
         testResultRequest.setTestResults(domainTestResults);

         CloseableHttpResponse closeableHttpResponse = null;
         try
         {
            String jsonTestResult = DeployUtils.convertJsonObjectToString(testResultRequest);
            String testResultUrl = "/rest/v1/collector/datasources/testresult";
            closeableHttpResponse = communicationManager.executeHttpPost(testResultUrl,
                  Collections.emptyMap(), new ByteArrayInputStream(jsonTestResult.getBytes()), false,
                  ImmutableMap.of("Content-Type", "application/json"));
            // Any status other than 200 is reported, with the response body when there is one. The
            // result is not sent again.
            if (closeableHttpResponse.getStatusLine().getStatusCode() != 200)
            {
               HttpEntity responseContent = closeableHttpResponse.getEntity();
               if (responseContent != null)
                  ServiceManager.getInstance().getDataSourceManager()
                     .reportError("Failed to report test result to service collector",
                           new FrameworkException(EntityUtils.toString(responseContent)));
               else
                  ServiceManager.getInstance().getDataSourceManager()
                     .reportError("Failed to report test result to service collector", new FrameworkException());
            }
         }
         catch (FrameworkException | IOException e)
         {
            ServiceManager.getInstance().getDataSourceManager().reportError(e.getMessage(), e);
            return;
         }
         finally
         {
            IOUtils.closeQuietly(closeableHttpResponse);
         }
      }
   }

   //
   // Instance attributes
   //

   /**
    * We keep a weak reference on the communication manager we are reporting to.
    */
   private final WeakReference<CommunicationManager> communicationManager;

   /**
    * Weak reference to the acquisition unit manager.
    */
   private final WeakReference<AcquisitionUnitManager> acquisitionUnitManager;

   /**
    * This map will be accessed both from this class and its data source
    * scheduler. It must be thread safe.
    */
   private final Map<String, DataSourceInfo> datasources = Collections.synchronizedMap(new HashMap<String, DataSourceInfo>(100));

   /**
    * This map will be accessed by both the data source manager and by data
    * source poll logic (multi-threaded access). Consequently, it must be
    * thread-safe.
    */
   private final Map<String, BaseDataSource> acquiringDatasource = Collections
         .synchronizedMap(new HashMap<String, BaseDataSource>(100));

   /**
    * This map contains all the data sources that we have unsuccessfully tried
    * to start. We don't try to start these data sources on every
    * synchronization. However, if a data source in this data structure has
    * different data source server information this is meant to indicate that
    * some change has been made in its configuration. Hence, we must attempt to
    * start this data source again (if its data server information is the same
    * as that marked down it means we know it will fail again).
    */
   private final Map<String, DataSource> markedDown = Collections.synchronizedMap(new HashMap<String, DataSource>(100));

   private final ObjectMapper objectMapper = new ObjectMapper();

   private Scheduler<String, String, DataSourceManager> scheduler;

   private final ExecutorService threadPool;

   //
   // Methods
   //

   /**
    * Builds a new data source manager. The data source manager should be
    * started by the service controller.
    * 
    * @param statusListener The service status listener
    * @param communicationManager The communication manager
    * @param acquisitionUnitManager The acquisition unit manager
    */
   DataSourceManager(ServiceStatusListener statusListener, CommunicationManager communicationManager,
         AcquisitionUnitManager acquisitionUnitManager)
   {
      super("Data Source Manager", statusListener);
      this.communicationManager = new WeakReference<CommunicationManager>(communicationManager);
      this.acquisitionUnitManager = new WeakReference<AcquisitionUnitManager>(acquisitionUnitManager);
      this.threadPool = Executors.newCachedThreadPool(new NamedThreadFactory("DSM", false));
   }

   /**
    * This method performs data source manager start up tasks.
    * 
    * @throws FrameworkException
    */
   @Override
   protected void doStart() throws FrameworkException
   {
      // When SystemUtil.isOntap() holds, every package allows one concurrent poll. Otherwise
      // MAX_CONCURRENT_INVENTORY and MAX_CONCURRENT_PERFORMANCE default to 30, and a non-numeric
      // value makes doStart throw NumberFormatException.
      int configuredNumberOfConcurrentInventoryPolls = ((SystemUtil.isOntap()) ? 1 : Integer.parseInt(ServiceManager.getInstance().getConfigurableProperty(
            "MAX_CONCURRENT_INVENTORY", "30")));

      int configuredNumberOfConcurrentPerformancePolls = (SystemUtil.isOntap()) ? 1 : Integer.parseInt(ServiceManager.getInstance().getConfigurableProperty(
            "MAX_CONCURRENT_PERFORMANCE", "30"));

      // The keys are package names and must match the names passed to scheduler.schedule in
      // scheduleDataSource.
      Map<String, Limit> limits = new HashMap<>(10);
      limits.put("foundation",
            new Limit(configuredNumberOfConcurrentInventoryPolls));
      limits.put("storageperformance",
            new Limit(configuredNumberOfConcurrentPerformancePolls));

      // Skip these packages on ONTAP
      if (!(SystemUtil.isOntap()))
      {
         limits.put("performance",
               new Limit(configuredNumberOfConcurrentPerformancePolls));
         limits.put("hostvirtualization",
               new Limit(configuredNumberOfConcurrentPerformancePolls));
         limits.put("integration",
               new Limit(configuredNumberOfConcurrentInventoryPolls));
      }

      // Going through block to avoid starting the data source manager twice.
      // Another thread might be attempting to start another instance
      // concurrently (not likely, but still).
      synchronized (this)
      {
         // The scheduler field doubles as the started flag; doStop sets it back to null.
         if (this.scheduler != null)
         {
            logger.error("Tried to start the data source manager twice.");
            return;
         }

         // The scheduler is created and started before the synchronizer is scheduled. The first
         // sync runs with a delay of 0 and schedules data sources on it.
         this.scheduler = new Scheduler<String, String, DataSourceManager>(limits, this, threadPool);
         this.scheduler.start();

         // Register the scheduler mbean
         this.registerMBean(this.scheduler, formatSchedulerObjectName());

         // Start the schedule job
         ServiceManager.getInstance().getAsynchronousTaskManager().schedule(SYNCHRONIZER_TASK,
               new Synchronizer(this), 0,
               SYNCHRONIZER_RATE_WITH_SERVICE_COLLECTOR_IN_MILLIS);
      }
   }

   /**
    * This method performs al the tasks required to stop the data source
    * manager.
    */
   @Override
   protected synchronized void doStop()
   {
      // The synchronizer is unscheduled first so that no new sync pass starts data sources while
      // the scheduler is being stopped.
      ServiceManager.getInstance().getAsynchronousTaskManager().unschedule(SYNCHRONIZER_TASK);

      unregisterMBean(formatSchedulerObjectName());

      // Stop the scheduler first. Once that is done, no more acquisitions can
      // be started
      this.scheduler.stop();
      this.scheduler = null;

      // Now, stop all data sources.
      if (logger.isDebugEnabled())
         logger.debug(getServiceName() + " - Stopping data sources...");
      // Only data sources with a poll in progress are stopped here. All puts and removes on
      // acquiringDatasource happen under the manager lock, which doStop holds, so the map does not
      // change during this loop.
      for (BaseDataSource dataSource : acquiringDatasource.values())
      {
         if (logger.isDebugEnabled())
            logger.debug(getServiceName() + " - Stopping data source " + dataSource.getDataSourceName());
         dataSource.stop();
      }
   }

   /**
    * @see com.seldania.sanscreen.acquisition.framework.mgmt.DataSourceManagerMBean#getAcquiringDatasourceNames()
    */
   @Override
   public synchronized String[] getAcquiringDatasourceNames()
   {
      // All three name maps change only inside methods holding the manager lock, so the size read
      // here matches the toArray call.
      String[] names = new String[acquiringDatasource.size()];
      acquiringDatasource.keySet().toArray(names);
      return names;
   }

   /**
    * @see com.seldania.sanscreen.acquisition.framework.mgmt.DataSourceManagerMBean#getAllDatasourceNames()
    */
   @Override
   public synchronized String[] getAllDatasourceNames()
   {
      String[] names = new String[datasources.size()];
      datasources.keySet().toArray(names);
      return names;
   }

   /**
    * @see com.seldania.sanscreen.acquisition.framework.mgmt.DataSourceManagerMBean#getMarkedDownDatasourceNames()
    */
   @Override
   public synchronized String[] getMarkedDownDatasourceNames()
   {
      String[] names = new String[markedDown.size()];
      markedDown.keySet().toArray(names);
      return names;
   }

   /**
    * This method will compare the list of data sources it has with that on the
    * server. Depending on the calling parameter, changes may be made to the
    * list of active data sources. Depending on the calling parameter, data
    * sources that aren't in any of the to create, to destroy, or to update list
    * of data sources will be edited according to the difference. In any case,
    * the methods add data sources that should be added and remove those that
    * should be removed.
    * 
    * @param includingUpdates Indicates whether marked down or potentially
    *           changed data sources should be updated/restarted.
    */
   public synchronized void synchronizeDataSourcesWithServer(boolean includingUpdates)
   {
      synchronizeDataSourcesWithServer(includingUpdates, false);
   }

   /**
    * This method will compare the list of data sources it has with that on the
    * server. Depending on the calling parameter, changes may be made to the
    * list of active data sources. Depending on the calling parameter, data
    * sources that aren't in any of the to create, to destroy, or to update list
    * of data sources will be edited according to the difference. In any case,
    * the methods add data sources that should be added and remove those that
    * should be removed.
    * 
    * @param includingUpdates Indicates whether marked down or potentially
    *           changed data sources should be updated/restarted.
    * @param firstTimeRun Whether this sync is due to be the first one after a
    *           service controller initialization.
    */
   public synchronized void synchronizeDataSourcesWithServer(boolean includingUpdates, boolean firstTimeRun)
   {
      try
      {
         // isStopping is checked before the server call and again before every start, stop and
         // update, so a stop request ends the pass early.
         if (isStopping())
            return;
         List<DataSource> domainDataSources = retrieveDataSourcesFromServiceCollector();
         Map<String, DataSource> openDataSourceNamesFromServerMap = new HashMap<String, DataSource>(100);

         for (DataSource dataSource : domainDataSources)
         {
            // When SystemUtil.isOntap() holds, only a data source of type ONTAP whose name equals
            // this acquisition unit's name is accepted. Others are only logged.
            if (SystemUtil.isOntap())
            {
               // Check that we are ONTAP and this data source belongs to us
               if (dataSource.getType() != DataSource.Type.ONTAP)
               {
                  logger.warn("Data Source " + dataSource.getName() + " is not ONTAP type");
                  continue;
               }
               if (!dataSource.getName().equals(getAcquisitionUnit().getName()))
               {
                  logger.warn("Data Source " + dataSource.getName() + " should not run on this AU "
                        + getAcquisitionUnit().getName());
                  continue;
               }
            }

            // Always skip data sources whose IsManual is MANUAL_DOWN (2)
            if (dataSource.getManual() == MANUAL_DOWN)
            {
               continue;
            }
            else
            {
               // If the response holds the same name twice, the later entry wins.
               openDataSourceNamesFromServerMap.put(dataSource.getName(), dataSource);
            }
         }

         Set<String> openDataSourceNamesFromServer = new HashSet<String>(openDataSourceNamesFromServerMap.keySet());
         // This is a live view of datasources. It is read only before the loops below change the
         // map, and the three sets copy from it.
         Set<String> currentlyOpenDataSourceNames = this.datasources.keySet();

         // Example: server {A, B}, running {B, C} and marked down {D} give start {A}, stop {C, D}
         // and check-for-update {B}. A marked-down name still on the server lands in the start
         // set, where startDataSource retries it only if its server data changed.
         Set<String> dataSourceNamesToStart = new HashSet<String>(openDataSourceNamesFromServer);
         dataSourceNamesToStart.removeAll(currentlyOpenDataSourceNames);

         Set<String> dataSourceNamesToStop = new HashSet<String>(currentlyOpenDataSourceNames);
         dataSourceNamesToStop.addAll(this.markedDown.keySet());
         dataSourceNamesToStop.removeAll(openDataSourceNamesFromServer);

         Set<String> dataSourceNamesToCheckForUpdate = new HashSet<String>(currentlyOpenDataSourceNames);
         dataSourceNamesToCheckForUpdate.retainAll(openDataSourceNamesFromServer);

         if ((dataSourceNamesToStart.size() > 0) || (dataSourceNamesToStop.size() > 0))
         {
            if (logger.isDebugEnabled())
               logger.debug(getServiceName() + " - Found " + domainDataSources.size()
                     + " active data sources for this acquisition unit. We need to: start "
                     + dataSourceNamesToStart.size() + " data sources, stop " + dataSourceNamesToStop.size()
                     + " data sources.");
         }
         
         // Stops run first, so data sources removed on the server are gone before new ones start.
         for (String dataSourceName : dataSourceNamesToStop)
         {
            if (isStopping())
               return;
            this.stopDataSource(dataSourceName);
         }
         for (String dataSourceName : dataSourceNamesToStart)
         {
            if (isStopping())
               return;
            this.startDataSource(openDataSourceNamesFromServerMap.get(dataSourceName),firstTimeRun);
         }

         // Calling parties can opt in to avoid having data sources with the
         // same name but different data becoming updated in this method.
         if (includingUpdates)
         {
            // This runs only with includingUpdates; the periodic Synchronizer passes false.
            for (String dataSourceName : dataSourceNamesToCheckForUpdate)
            {
               if (isStopping())
                  return;
               this.updateDataSource(dataSourceName, openDataSourceNamesFromServerMap.get(dataSourceName), firstTimeRun);
            }
         }
      }
      catch (FrameworkException e)
      {
         reportError("Unable to query server or service collector for open data sources: " + e.getMessage(), e);
      }
      catch (UndeclaredThrowableException ex) 
      {
    	  // The 10-second sleep holds the manager lock, so pollNow, doStop and the other
    	  // synchronized methods wait for it.
    	  logger.error(getServiceName() +" - Server might haven't completely undeployed acqServer.ear yet. Let's wait for 10 seconds.");
    	  try 
    	  {
			Thread.sleep(10000);
    	  } 
    	  catch (InterruptedException e) 
    	  {
			//Do nothing
    	  }
      }    
      catch (RmiHttpRuntimeException | ProcessingException e) 
      {
    	  // Transport failures are only logged as warnings and not passed to reportError.
    	  logger.warn("Failed to sync with server: " + e.getMessage(), e);
      }
      catch (Throwable e)
      {
         // Any other Throwable ends the pass here, including a response of the wrong JSON shape or
         // a non-numeric acquisition unit id. The Synchronizer keeps running on its next period.
         reportError("Unexpected error when synchronizing with server - " + e.getMessage(), e);
      }
   }

   /**
    * This method will force a data source to be polled as soon as possible.
    * 
    * @param dataSourceName The name of the data source to poll.
    * @param packageName The name of the package to poll from the data source.
    */
   @Override
   public synchronized void pollNow(String dataSourceName, String packageName)
   {
      DataSourceInfo dataSourceInfo = this.datasources.get(dataSourceName);
      // Unknown names, including marked-down data sources, are only logged.
      if (dataSourceInfo == null)
      {
         logger.error(getServiceName() + "Could not find data source to poll (" + dataSourceName + ")");
         return;
      }
      // The poll is submitted straight to the thread pool as a forced run, not through the
      // scheduler.
      BaseDataSource dataSource = dataSourceInfo.getDataSourceInstance();

      // Let's run it as soon as possible in another thread.
      threadPool.submit(new PollLogic(this, packageName, dataSource, true));
   }

   /**
    * This method will force more poll for the latest datasource configuration.
    * 
    * @param dataSourceName
    */
   public synchronized void pollNow(String dataSourceName)
   {
      logger.info(dataSourceName + " - Force acquisition");
      DataSourceInfo dataSourceInfo = this.datasources.get(dataSourceName);
      if (dataSourceInfo == null)
      {
         logger.error(getServiceName() + "Could not find data source to poll (" + dataSourceName + ")");
         return;
      }
      BaseDataSource dataSource = dataSourceInfo.getDataSourceInstance();
      // Each enabled package gets its own forced poll; disabled packages are skipped.
      for (Package pac : dataSource.getPackages().values())
      {
         if (!pac.getConfiguration().isEnabled())
         {
            continue;
         }
         pollNow(dataSourceName, pac.getPackageName());
      }
   }
   
   @Override
   public void triggerRetireOriginatorScan() throws Exception
   {
	   ServiceManager.getInstance().getCommunicationManager().getAcquisitionFacadeSession().retireExpiredOriginators();
   }

   /**
    * This method, given a set of data source information, will instantiate the
    * data source and start it. Instantiating the data source may include
    * running some initial setup work/download, hence, there could be a large
    * delay between the time this method is called and when it exits.
    * 
    * @param dataSourceFromServer the information about the data source to
    *           instantiate and start
    * @param firstTimeRun Whether this is the first synchronization; if so, no
    *           data source poll is triggered after it is started.
    */
   protected synchronized void startDataSource(DataSource dataSourceFromServer, boolean firstTimeRun)
   {
      if (this.isStopping())
         return;

      // A running data source is never restarted here; updateDataSource stops it first.
      if (this.datasources.containsKey(dataSourceFromServer.getName()))
      {
         logger.warn(getServiceName() + " - datasource " + dataSourceFromServer.getName() + " has already started");
         return;
      }
      
    //deploy datasource
    	try 
    	{
			// A deployment failure is reported without marking the data source down, so the next
			// sync tries again.
			ServiceManager.getInstance().getDeployManager().deployDatasources(dataSourceFromServer.getDsTypeId());
		} catch (FrameworkException e) 
		{
			 reportError(e.getMessage(),e);
			 return;
		}
	  DeployUtils.updateMainJarVersion(dataSourceFromServer);

	  String dsInfoMsg = dataSourceFromServer.toString() + ". firstTimeRun: " + firstTimeRun;
	  DataSource previousDataSourceInfo = markedDown.get(dataSourceFromServer.getName());
      if (previousDataSourceInfo != null)
      {
         // If the server data equals that of the failed attempt, no retry is made. Changed data
         // replaces the stored entry before the retry.
         if (!DataSourceInfo.isChanged(previousDataSourceInfo, dataSourceFromServer))
         {
            if (logger.isDebugEnabled())
               logger.debug(getServiceName() + " - Cannot start data source " + dataSourceFromServer.getName()
                     + " (it is marked down)");
            return;
         }
         this.markedDown.put(dataSourceFromServer.getName(), dataSourceFromServer);
      }

      logger.info(getServiceName() + " - start datasource " + dsInfoMsg);

      BaseDataSource baseDataSource = null;
      try
      {
         // Long.parseLong throws NumberFormatException on a non-numeric id, and none of the
         // catches below handle it. A mismatch is thrown as a FrameworkException, so the data
         // source gets marked down.
         if (dataSourceFromServer.getAuId() != Long.parseLong(getAcquisitionUnit().getId()))
         {
            throw new FrameworkException(
                  "Acquisition has been asked to start a data source from a different acquisition unit ("
                        + dataSourceFromServer.getAuId() + " vs " + getAcquisitionUnit().getId() + ")");
         }
         if (logger.isDebugEnabled()) 
         {
        	 logger.debug(getServiceName() + " - Starting data source " + dataSourceFromServer.getName() + "...");
         }
         baseDataSource = instantiateDataSource(dataSourceFromServer);
         initializeDataSource(baseDataSource,dataSourceFromServer);
         //Take datasource off the down list
         markedDown.remove(dataSourceFromServer.getName());
      }
      catch (FoundationLicenseException e)
      {
         // Foundation license not available: report the error without marking
         // the data source down, so it is retried on a later synchronization.
         markedDown.remove(dataSourceFromServer.getName());
         reportError(e.getMessage(), e);
         return;
      }
      catch (FrameworkException e)
      {
         // Only put the data source on the marked down list if something went
         // wrong during the starting of the data source.
         markedDown.put(dataSourceFromServer.getName(), dataSourceFromServer);
         reportError(e.getMessage(), e);
         return;
      }

      // On failure the instance is stopped but neither stored nor marked down. The next sync lists
      // it in the start set again and retries.
      if (!updateServerWithDataSourceStatus(baseDataSource.getDataSourceID(), baseDataSource.getDataSourceName(), true))
      {
         // Couldn't update the server; stop the data source.
         baseDataSource.stop();
         return;
      }
      
      try
      {
         scheduleDataSource(baseDataSource);
      }
      catch (FrameworkException e)
      {
         reportError("Failed to schedule data source " + baseDataSource.getDataSourceName() + ": " + e.getMessage(), e);
         // Scheduling failures are marked down like start failures. They are retried only after
         // the server data changes.
         markedDown.put(dataSourceFromServer.getName(), dataSourceFromServer);
         // Couldn't schedule the data source; stop it.
         baseDataSource.stop();
         return;
      }
  
      // The data source has now been successfully started.
      this.datasources.put(baseDataSource.getDataSourceName(), new DataSourceInfo(baseDataSource, dataSourceFromServer));
      // Data sources poll right away after starting, except postponed ones and those started by
      // the first sync. startDataSources also suppresses the immediate poll by passing
      // disableImmediatePoll as firstTimeRun.
      if (!baseDataSource.isPostponed() && (!firstTimeRun))
      {
         pollNow(baseDataSource.getDataSourceName());
      }
      logger.info(getServiceName() + " - Data source " + dsInfoMsg
            + " started!");
   }

   /**
    * Starts the data source implementation.
    */
   private void initializeDataSource(BaseDataSource dataSource, DataSource dataSourceInfo) throws FrameworkException
   {
	   try
	   {
		   // A false return and any RuntimeException both become a FrameworkException, so
		   // startDataSource marks the data source down.
		   if (!dataSource.start())
		   {
			   throw new FrameworkException("Data source "+ dataSource.getDataSourceName() + " failed during start");
		   }
		   if (logger.isDebugEnabled()) 
			   logger.debug(dataSourceInfo.getName() + " - Data source implementation initialized!");
	   }
	   catch(RuntimeException e)
	   {
		   throw new FrameworkException("Data source " + dataSource.getDataSourceName() + " failed during start: " + e.getMessage(), e); 
	   }
   }
   
   /**
    * Create a data source based on the given prototype.
    * 
    * @param dataSource The data source to instantiate
    * @return the instantiated data source
    */
   private BaseDataSource instantiateDataSource(DataSource dataSource) throws FrameworkException
   {
      // This is used both for starting and for DataSourceTest. It builds the instance from the
      // type id and attributes but does not start it.
      ConfigurationFactory factory = new ConfigurationFactory(dataSource.getName(), dataSource.getId());
      DataSourceConfiguration configuration = factory.create(dataSource.getDsTypeId(),
            dataSource.getAttributesAsProperties());
      BaseDataSource baseDataSource = configuration.instantiateDataSource();
      baseDataSource.setResumeTime(dataSource.getResumeTime());
      // When DisableImmediatePerformancePoll is true, both forced-poll flags start set, so neither
      // PollLogic follow-up runs for this instance.
      baseDataSource.setPerformanceForcedPolledByFoundation(dataSource.isDisableImmediatePerformancePoll());
      baseDataSource.setPerformanceForcedPolledByPerformance(dataSource.isDisableImmediatePerformancePoll());
      return baseDataSource;
   }

   /**
    * This method will stop the data source by unscheduling all the requests to
    * poll data from it, and then calling the stop method of the of data source
    * implementation. This may take some time for an implementation to release
    * associated resources.
    * 
    * @param dataSourceName The name of the data source to stop.
    */
   protected synchronized void stopDataSource(String dataSourceName)
   {
      if (logger.isDebugEnabled()) 
    	  logger.debug(getServiceName() + " - Stopping data source " + dataSourceName);
      
      // First, check if the data source is marked as down. If that is the case,
      // we remove the entry and update the server.
      DataSource markedDownDataSource = this.markedDown.remove(dataSourceName);
      // A marked-down data source has no running instance. Its entry is removed and only the
      // server status is updated.
      if (markedDownDataSource != null)
      {
         updateServerWithDataSourceStatus(markedDownDataSource.getId(), dataSourceName, false);
         return;
      }

      DataSourceInfo dataSourceInfo = this.datasources.remove(dataSourceName);
      if (dataSourceInfo == null)
      {
         // A name that is neither running nor marked down is only logged, with no server update.
         logger.error(getServiceName() + " - Could not find data source " + dataSourceName + " to stop");
         return;
      }
      // The server is told the data source is inactive before the instance stops. A failed update
      // is reported, but the stop continues.
      updateServerWithDataSourceStatus(dataSourceInfo.getDataSourceInfoFromServer().getId(), dataSourceName, false);
      BaseDataSource dataSource = dataSourceInfo.getDataSourceInstance();
      this.scheduler.unSchedule(dataSource.getDataSourceName());
      if (logger.isDebugEnabled()) logger.debug(getServiceName() + " - Unscheduled all events for data source " + dataSourceName);

      dataSource.stop();
      ServiceManager.getInstance().getLogsManager().deleteDataSourceFolder(dataSourceName);
      //Undeploy the data source type if no configured data source uses it anymore
      if(!hasConfiguredDataSourceType(dataSource.getConfiguration().getDataSourceType()))
      {
    	  // hasConfiguredDataSourceType runs after this entry was removed from datasources, so
    	  // this data source no longer counts for its own type.
    	  ServiceManager.getInstance().getDeployManager().unDeployDataSource(dataSource.getConfiguration().getDataSourceType());
      }
      if (logger.isDebugEnabled()) 
    	  logger.debug(getServiceName() + " - Implementation stopped for data source " + dataSourceName);
      
      DataSource dsFromServer = dataSourceInfo.getDataSourceInfoFromServer();
      DeployUtils.updateMainJarVersion(dsFromServer);
      logger.info(getServiceName() + " - Stopped data source " + dsFromServer);
   }

   /**
    * This method calls the web server to updates the status of the given data
    * source.
    * 
    * @param dataSourceId The id of the data source whose status needs to be
    *           updated.
    * @param dataSourceName The name of the data source whose status needs to be
    *           updated.
    * @param status The new active status of the data source.
    * @return True if the call worked, false otherwise.
    */
   private boolean updateServerWithDataSourceStatus(long dataSourceId, String dataSourceName, boolean status)
   {
      String updateIsActiveUrl = "/rest/v1/collector/datasources/updateIsActive";
      UpdateIsActiveForOneDataSourceRequest request = new UpdateIsActiveForOneDataSourceRequest();
      request.setDataSourceId(dataSourceId);
      request.setIsActive(status);
      CloseableHttpResponse closeableHttpResponse = null;

      try
      {
         String requestString = objectMapper.writeValueAsString(request);
         // Any HTTP status counts as success. The method returns false only when a
         // FrameworkException or IOException is thrown.
         closeableHttpResponse = Objects.requireNonNull(communicationManager.get()).executeHttpPatch(updateIsActiveUrl, Collections.emptyMap(),                    
                 IOUtils.toInputStream(requestString, StandardCharsets.UTF_8), false, ImmutableMap.of("Content-Type", "application/json")
         );
         return true;
      }
      catch (FrameworkException | IOException e)
      {
         reportError("Failed to update active status of data source " + dataSourceName + ": " + e.getMessage(), e);
         return false;
      }
      finally
      {
         IOUtils.closeQuietly(closeableHttpResponse);
      }
   }

   /**
    * updates stand-by report
    *
    * @param dataSourceId The id of the data source whose status needs to be updated.
    * @param packageName
    */
   private void reportStandByForPackage(long dataSourceId, String packageName)
   {
       String reportStandbyForPackageUrl = "/rest/v1/collector/audit/ds/reportStandByForPackage";

       DataSourcePackageAuditRequest request = new DataSourcePackageAuditRequest();
       request.setDataSourceId(dataSourceId);
       request.setPackageName(packageName);

       CloseableHttpResponse closeableHttpResponse = null;

       try
       {
           String requestString = objectMapper.writeValueAsString(request);

           closeableHttpResponse =
                   Objects.requireNonNull(communicationManager.get()).executeHttpPost(
                           reportStandbyForPackageUrl,
                           Collections.emptyMap(),
                           IOUtils.toInputStream(requestString, StandardCharsets.UTF_8),
                           false,
                           ImmutableMap.of("Content-Type", "application/json")
                   );
       }
       catch (FrameworkException | IOException e)
       {
           reportError("Failed to report stand-by for package " + packageName + " on dataSourceId " + dataSourceId +
                   ": " + e.getMessage(), e);
       }
       finally
       {
           IOUtils.closeQuietly(closeableHttpResponse);
       }
   }

    /**
     * Tells the service collector to stop reporting audit for the package.
     *
     * @param dataSourceId
     * @param packageName
     */
    private void stopReportingAuditForPackage(long dataSourceId, String packageName)
    {
        String stopReportingAuditForPackageUrl = "/rest/v1/collector/audit/ds/stopReportingAuditForPackage";

        DataSourcePackageAuditRequest request = new DataSourcePackageAuditRequest();
        request.setDataSourceId(dataSourceId);
        request.setPackageName(packageName);

        CloseableHttpResponse closeableHttpResponse = null;

        try
        {
            String requestString = objectMapper.writeValueAsString(request);

            closeableHttpResponse =
                    Objects.requireNonNull(communicationManager.get()).executeHttpPost(
                            stopReportingAuditForPackageUrl,
                            Collections.emptyMap(),
                            IOUtils.toInputStream(requestString, StandardCharsets.UTF_8),
                            false,
                            ImmutableMap.of("Content-Type", "application/json")
                    );
        }
        catch (FrameworkException | IOException e)
        {
            reportError("Failed to report stand-by for package " + packageName + " on dataSourceId " + dataSourceId +
                    ": " + e.getMessage(), e);
        }
        finally
        {
            IOUtils.closeQuietly(closeableHttpResponse);
        }
    }

   /**
    * This method will update a data source based on the information contained
    * in the given data source object. If the data source doesn't exists, the
    * method will throw an exception that will be caught within this method and
    * forwarded to the server. The data source may also fail to restart for
    * other reasons.
    * 
    * @param dataSourceName The name of the data source to update. There should
    *           be a data source with the same name among the current ones.
    * @param newDataSourceInfo The new information about the data source.
    * @param firstTimeRun Whether this call happens on the first run by a
    *           service collector.
    */
   protected synchronized void updateDataSource(String dataSourceName, DataSource newDataSourceInfo, boolean firstTimeRun)
   {
      try
      {
         DataSourceInfo currentDataInfo = this.datasources.get(dataSourceName);
         if (currentDataInfo == null)
            throw new FrameworkException("Could not find data source to update (" + dataSourceName + ")");

         // isChanged compares only id, name, resume time and attributes. Differences in any other
         // field keep the running instance.
         if (!currentDataInfo.isChanged(newDataSourceInfo))
         {
            // Both objects are the same, no need to make any change.
            return;
         }
      }
      catch (FrameworkException e)
      {
         reportError(e.getMessage(), e);
         return;
      }
      DeployUtils.updateMainJarVersion(newDataSourceInfo);
      logger.info(getServiceName() + " - Updating data source " + newDataSourceInfo);

      // The restart is a stop followed by a start. If the start fails, the new server data goes
      // into markedDown, and the data source stays down until that data changes.
      stopDataSource(dataSourceName);
      startDataSource(newDataSourceInfo,firstTimeRun);
      if (logger.isDebugEnabled()) 
    	  logger.debug(getServiceName() + " - Restarted data source " + dataSourceName);
   }

	public void doTest(String testId, DataSource dsToTest)
	{
		// Tests share the cached pool with forced polls and run outside the manager lock.
		this.threadPool.submit(new DataSourceTest(testId, dsToTest, communicationManager.get()));
	}

   
   private AcquisitionUnit getAcquisitionUnit() throws FrameworkException
   {
      return acquisitionUnitManager.get().getAcquisitionUnit();
   }
   
   /**
    * This method triggers the data source manager to schedule all the
    * instructions issued by the given data source.
    * 
    * @param dataSource The data source to schedule
    * @throws FrameworkException
    */
   private synchronized void scheduleDataSource(BaseDataSource dataSource) throws FrameworkException
   {
      // Now that the data source is created,
      // schedule re-runs
      for (PackageConfiguration packageConfiguration : dataSource.getConfiguration().getPackageConfigurations().values())
      {
    	 // Disabled packages are not scheduled, and the service collector is told to stop auditing
    	 // them. Enabled packages that are not polling packages get neither call.
    	 if (! packageConfiguration.isEnabled())
    	 {
    		 stopReportingAuditForPackage(dataSource.getDataSourceID(), packageConfiguration.getAuditName());
    	 }
    	 else if (packageConfiguration instanceof PollingPackageConfiguration)
         {
            if (logger.isDebugEnabled()) 
            	logger.debug(getServiceName() + " - Scheduling data source " + dataSource.getDataSourceName() + " for " + packageConfiguration.getPackageName() + " poll");
            PollingPackageConfiguration pollingPackageConfiguration = (PollingPackageConfiguration) packageConfiguration;
            long interval =  pollingPackageConfiguration.getPollTimeMillis();

            if (pollingPackageConfiguration.getSimulationSession() != null)
            {
               double pollFactor = pollingPackageConfiguration.getSimulationSession().getPollFactor();
               if (pollFactor > 0)
               {
                  // When a simulation session is present, the pollFactor scales the interval, for
                  // example 3,600,000 × 0.25 = 900,000. A factor of 0 or below leaves the interval
                  // unchanged.
                  interval = (int) (interval * pollFactor);
               }
            }

            // The check runs after scaling. The exception ends scheduling for this and all later
            // packages, and startDataSource then marks the data source down.
            if (interval < 0)
               throw new FrameworkException("Invalid time interval (" + interval + ") for data source "
                     + packageConfiguration.getDataSourceName() + " package " + packageConfiguration.getPackageName());

            // updates stand-by report
			reportStandByForPackage(dataSource.getDataSourceID(), packageConfiguration.getAuditName());

            Calendar now = Calendar.getInstance();
            Calendar nextMidnight = Calendar.getInstance();
            // This is the start of today at 00:00:00, moved 24 hours ahead to tomorrow's midnight.
            // It is the base that startTimeMins is added to.
            nextMidnight.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), 0, 0, 0);
            nextMidnight.add(Calendar.HOUR, 24);
            long initialDelay;
            int startTimeMins = pollingPackageConfiguration.getPollStartTimeMins();
            // A negative start time means no fixed time of day was configured, so the hash spread
            // below is used.
            if (startTimeMins < 0)
            {
               //if no start time was specified then compute the start time
               //based on a hashcode of the dataSourceId
               long nowMillis = System.currentTimeMillis();
               HashFunction hashFunction = Hashing.murmur3_128();
               // The hash of the data source id fixes an offset inside every interval. A data
               // source therefore polls at the same phase each cycle, and data sources with equal
               // intervals are spread over the interval instead of all starting together.
               long dsIdHashCode = Math.abs(hashFunction.hashLong(dataSource.getDataSourceID()).asLong());
               long delayMs = dsIdHashCode % interval;
               long nowModInterval = nowMillis % interval;
               long startTimeMs;
               // Example with a one-hour interval of 3,600,000 ms. If delayMs is 600,000 and
               // nowModInterval is 1,500,000, then startTimeMs is now - 1,500,000 + 600,000 +
               // 3,600,000, so initialDelay is 2,700,000 ms (45 minutes). When nowModInterval
               // equals delayMs the delay is 0, and initialDelay always stays at least 0 and below
               // interval.
               if (nowModInterval > delayMs)
               {
                  startTimeMs = (nowMillis - nowModInterval + delayMs) + interval;
               }
               else
               {
                  startTimeMs = nowMillis - (nowModInterval) + delayMs;
               }
               initialDelay = startTimeMs - nowMillis;
                if ("foundation".equalsIgnoreCase(packageConfiguration.getPackageName()))
                    logger.info("initialDelay is " + initialDelay + " now is " + nowMillis + " startTimeMs is " + startTimeMs + " nowModInterval is " + nowModInterval + " delayMs is " + delayMs + " interval is " + interval + " for data source " + dataSource.getDataSourceName());
            }
            else
            {
               //if the user specified a start time then we use what was specified
               //instead of trying to automatically calculate the start time
               Calendar startTime = (Calendar)nextMidnight.clone();
               //add the start time to the begining of the date
               startTime.add(Calendar.MINUTE, startTimeMins);
               //compute the time until the start time - handling overflows
               initialDelay  = (startTime.getTimeInMillis() - now.getTimeInMillis()) % (24*60*60*1000);
            }

            String packageName = packageConfiguration.getPackageName();
            // Scheduled runs pass isForced false; only pollNow passes true.
            PollLogic logicToRun = new PollLogic(this, packageName, dataSource, false);
            if ("foundation".equalsIgnoreCase(packageName))
               logger.info("Next poll for data source " + dataSource.getDataSourceName() + " in " + (initialDelay / (60 * 1000)) + " minutes");
            // The package name is the first key. It must use the same names that key the limits
            // map built in doStart.
            this.scheduler.schedule(packageName, dataSource.getDataSourceName(), logicToRun, initialDelay, interval);
         }
      }
   }

   /**
    * @return The statistics relative to the data source scheduler
    * @see com.seldania.sanscreen.acquisition.framework.mgmt.scheduler.Scheduler#getSchedulerTaskQueueStats()
    */
   public synchronized Map<String, SchedulerTasksExecutor.TaskQueueStats> getSchedulerTaskQueueStats()
   {
      return this.scheduler.getSchedulerTaskQueueStats();
   }

   /**
    * @return A short text summary of tasks waiting in the data source
    *         scheduler's queue
    * @see com.seldania.sanscreen.acquisition.framework.mgmt.scheduler.Scheduler#getSchedulerTasksInPendingQueue()
    */
   public synchronized String[] getSchedulerTasksInPendingQueue()
   {
      return this.scheduler.getSchedulerTasksInPendingQueue();
   }   
   
   private ObjectName formatSchedulerObjectName()
   {
      return formatObjectName("Acquisition Framework", "DataSourceManagerScheduler");
   }

   /**
    * This method will try to retrieve data sources from service collector.
    * 
    * @return a list of data sources from serivce collector.
    */
   private List<DataSource> retrieveDataSourcesFromServiceCollector() throws FrameworkException
   {
      List<DataSource> dataSourceFromServiceCollector = new LinkedList<DataSource>();
      CloseableHttpResponse closeableHttpResponse = null;

      try
      {
         String dataSourceUrl = "/rest/v1/collector/datasources/au/" + getAcquisitionUnit().getId();
         closeableHttpResponse = communicationManager.get().executeHttpGet(dataSourceUrl,
               Collections.emptyMap());

         InputStream responseStream = Utilities.extractResponseStream(closeableHttpResponse);

         // The response must be a JSON array of objects. Any other shape throws
         // ClassCastException, which the sync's Throwable catch reports.
         JSONArray responseDataSources = (JSONArray) Utilities.getJsonObject(responseStream);

         for (Object object : responseDataSources)
         {
            JSONObject dsJsonObj = (JSONObject) object;
            // Each element is serialized back to text and mapped onto DataSource.
            DataSource dataSource = DeployUtils.convertStringToJsonObject(dsJsonObj.toString(), DataSource.class);
            dataSourceFromServiceCollector.add(dataSource);
         }
      }
      finally
      {
         IOUtils.closeQuietly(closeableHttpResponse);
      }

      return dataSourceFromServiceCollector;
   }

   /**
    * check if there is any datasource of input dataSourceType has configured
    * 
    * @param dataSourceTypeId
    */
   public synchronized boolean hasConfiguredDataSourceType(long dataSourceTypeId)
   {
      // Only running data sources count; marked-down ones do not.
      for (DataSourceInfo dsInfo : datasources.values())
      {
         if (dataSourceTypeId == dsInfo.getDataSourceInfoFromServer().getDsTypeId())
         {
            /**
             * There is datasource of same type
             */
            return true;
         }

      }
      return false;
   }

    /**
     * stop datasource with data source type is dataSoucrceType
     */
    public synchronized List<DataSource> stopDataSourcesForType(long dataSourceType)
    {
        List<DataSource> dataSourceStopped = new LinkedList<DataSource>();
        // The names are copied because stopDataSource removes entries from datasources during the
        // loop.
        Set<String> deployedDataSourceNames = new HashSet<String>();
        deployedDataSourceNames.addAll(datasources.keySet());
        for (String dataSourceName : deployedDataSourceNames)
        {
            DataSourceInfo dsInfo = this.datasources.get(dataSourceName);
            if (dataSourceType == dsInfo.getDataSourceInfoFromServer().getDsTypeId())
            {
                logger.info("stop datasource " + dataSourceName + " for dstpye " + dataSourceType);
                stopDataSource(dataSourceName);
                dataSourceStopped.add(dsInfo.getDataSourceInfoFromServer());
            }
        }
        return dataSourceStopped;
    }

    /**
     * Start a list of DataSource from server
     *
     */
    private synchronized void startDataSources(List<DataSource> dataSourceToStart, boolean disableImmediatePoll)
    {
        for (DataSource ds : dataSourceToStart)
        {
            logger.info("about to start datasource " + ds.getName());
            startDataSource(ds, disableImmediatePoll);
        }
    }

    /**
     * Redeploy data source for the bulk upload that are deployed.
     */
    public synchronized void reDeployDataSourceForBulkUpload()
    {
        // Every deployed type is redeployed with immediate polls disabled. Types without a running
        // data source are skipped in reDeployDataSource.
        Set<Long> deployedDatasourceTypes = ServiceManager.getInstance().getDeployManager().getDeployedDataSourceTypes();

        for (Long dataSourceTypeId : deployedDatasourceTypes)
        {
            reDeployDataSource(dataSourceTypeId, true);
        }
    }

    /**
     * redeploy datasources whose datsource type is dataSoucrceType
     */
    public synchronized void reDeployDataSource(long dataSourceTypeId, boolean disableImmediatePoll)
    {
        // Nothing happens unless a running data source uses this type. For types 43 and 80 with no
        // running data source of their own, a running data source of type 92 is enough.
        boolean shouldRedeploy = hasConfiguredDataSourceType(dataSourceTypeId);
        boolean clariionOrCelerraDs = false;
        //Types 43 and 80 also trigger a redeploy of the configured type 92
        if (!shouldRedeploy && ((43 == dataSourceTypeId) || (80 == dataSourceTypeId)))
        {
            shouldRedeploy = hasConfiguredDataSourceType(92);
            clariionOrCelerraDs = true;
        }

        if (shouldRedeploy)
        {
            // Data sources are stopped first so the type can be undeployed, and the server data of
            // each one is kept to restart it. startDataSource deploys the type again before
            // instantiating.
            List<DataSource> dataSourcesStopped = stopDataSourcesForType(dataSourceTypeId);
            DeployManager deployManager = ServiceManager.getInstance().getDeployManager();
            deployManager.unDeployDataSource(dataSourceTypeId);
            for (DataSource dataSource : dataSourcesStopped)
            {
                // This overwrites the server's flag with disableImmediatePoll, which presets both
                // forced-poll flags in instantiateDataSource.
                dataSource.setDisableImmediatePerformancePoll(disableImmediatePoll);
            }
            startDataSources(dataSourcesStopped, disableImmediatePoll);
            // Type 92 is redeployed with immediate polls allowed. The recursion stops there
            // because 92 is neither 43 nor 80.
            if (clariionOrCelerraDs) {
                //Then redeploy type 92 as well
                reDeployDataSource(92, false);
            }
        }
    }

   public synchronized DataSourceInfo getDataSourceInfo(String name)
   {
      return datasources.get(name);
   }
}
