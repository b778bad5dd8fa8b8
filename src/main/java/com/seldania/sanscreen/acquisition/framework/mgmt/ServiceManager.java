package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.google.common.annotations.VisibleForTesting;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.Main;
import com.seldania.sanscreen.acquisition.framework.StopRequestException;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.DatasourceSimulationSettings;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationController;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationException;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationSettings;
import com.seldania.sanscreen.acquisition.framework.standalone.Standalone;
import com.seldania.sanscreen.acquisition.util.RegistryUtil;
import com.seldania.sanscreen.acquisition.util.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceManager extends FrameworkService implements ServiceStatusListener, ServiceManagerMBean
{
  private static final Logger logger = LogManager.getLogger();

  /**
   * The single instance is created when the class loads. Every caller shares its flags and service
   * lists.
   */
  private static final ServiceManager instance = new ServiceManager();

  private final List<FrameworkService> globalServices = new LinkedList<> ();
  private final List<FrameworkService> acqServices = new LinkedList<> ();

  private AsynchronousTaskManager asynchronousTaskManager;
  private LogsManager logsManager;
  private CommunicationManager communicationManager;
  private AcquisitionUnitManager acquisitionUnitManager;
  private LicenseManager licenseManager;
  private DeployManager deployManager;
  private TrapManager trapManager;
  private DataSourceManager dataSourceManager;
  private DataSourceEventsManager dataSourceEventsManager;
  private ProfilingManager profilingManager;
  private DnsManager dnsManager;

  // list of preferences, read from preferences/general.properties
  private Properties generalProperties;

  // list of configurable properties, stored in config.properties
  private static final File CONFIG_PROPERTIES_FILE = new File(SystemUtil.getConfDir(), "config.properties");
  private Properties configurableProperties;

  private SimulationSettings simulationSettings;     // This includes settings for one or all the data sources

  private boolean initCommLayerOnly = false;
  private boolean initForUtilOnly = false;
  private boolean standalone = false;
  private boolean isEthernet = false;

  private final AtomicBoolean restartInProgress = new AtomicBoolean(false);
  private final AtomicBoolean restartAuInProgress = new AtomicBoolean(false);

  public boolean isRestartAuInProgress() {
    return restartAuInProgress.get();
  }

  private final AtomicBoolean upgradeInProgress = new AtomicBoolean(false);

  public void setUpgradeInProgress() {
    upgradeInProgress.set(true);
  }

  public void clearUpgradeInProgress() {
    upgradeInProgress.set(false);
  }

  public boolean isUpgradeInProgress() {
    return upgradeInProgress.get();
  }


  public static ServiceManager getInstance()
  {
    return instance;
  }

  private ServiceManager()
  {
    super("Service Manager", null);
  }

  public final AsynchronousTaskManager getAsynchronousTaskManager()
  {
    return asynchronousTaskManager;
  }

  public final LogsManager getLogsManager()
  {
    return logsManager;
  }

  public final CommunicationManager getCommunicationManager()
  {
    return communicationManager;
  }

  @VisibleForTesting
  final void setCommunicationManager(CommunicationManager communicationManager)
  {
    this.communicationManager = communicationManager;
  }

  public final AcquisitionUnitManager getAcquisitionUnitManager()
  {
    return acquisitionUnitManager;
  }

  public final DeployManager getDeployManager()
  {
    return deployManager;
  }

  public final LicenseManager getLicenseManager()
  {
    return licenseManager;
  }

  public final TrapManager getTrapManager()
  {
    return trapManager;
  }

  public final DataSourceManager getDataSourceManager()
  {
    return dataSourceManager;
  }

  public final DataSourceEventsManager getDataSourceEventsManager()
  {
    return dataSourceEventsManager;
  }

  public final ProfilingManager getProfilingManager()
  {
    return profilingManager;
  }

  public boolean isStandalone()
  {
    return standalone;
  }

  public boolean isEthernet()
  {
    return isEthernet;
  }

  /**
   * Sends the remaining logs.
   */
  public void sendRemainingLogs()
  {
    logger.info("Sending remaining log events...");
    FilteredRemoteAppender.getInstance().sendAll(true);
  }

  /**
   * Restart acquisition services by stopping and then starting them again.
   */
  @Override
  public void restart() {
    // The upgrade check runs in the caller's thread, before any thread is created.
    if (upgradeInProgress.get()) {
      logger.info(getServiceName() + " - Upgrade is in progress, ignoring restart the service manager triggered by other events");
      return;
    }

    logger.info(getServiceName() + " - Restarting acquisition services...");
    Thread stopper = new Thread("ServiceManager restart stopper") {
      @Override
      public void run() {
        // The guard is taken inside the new thread, so concurrent restart requests each spawn a
        // thread and all but one return here. The flag is cleared in finally even after a failed
        // restart.
        if (!restartInProgress.compareAndSet(false, true)) {
          logger.info(getServiceName() + " - Restart already in progress, ignoring");
          return;
        }

        try {
          getInstance().stop();

          // small delay of 2.5 seconds between stop and start
          Thread.sleep(2500);

          getInstance().start();
        } catch (InterruptedException | StopRequestException e) {
          logger.error("Restart interrupted!", e);
        } catch (FrameworkException e) {
          logger.error ("Failed to restart Acquisition services!", e);
        } finally {
          restartInProgress.set (false);
        }
      }
    };

    stopper.start();
  }

  /**
   * Wrapper around method to restart AU, the stop will happen asynchronously
   */
  public void restartAU() {
    restartAU(false);
  }

  /**
   * Restart AU using a script located at [ACQ_HOME]/scripts/[SCRIPT_NAME]
   *    where [SCRIPT_NAME] is one of the following options:
   *  "ci-au-service.cmd" for windows
   *  "acquisition.server" for linux and mac.
   * On linux and mac, when systemctl is available, the JVM is exited instead.
   *
   * Launches the restart script as a process.
   * @param isCalledByUpgrade - pass true whenever restartAU is called when upgrading (since we don't want to call it while upgrading otherwise)
   */
  public void restartAU(boolean isCalledByUpgrade) {
    // A standalone run never restarts the AU.
    if (isStandalone()) {
      return;
    }

    if (upgradeInProgress.get() && !isCalledByUpgrade) {
      logger.info(getServiceName() + " - Upgrade is in progress, ignoring restart AU triggered by other events");
      return;
    }

    Thread stopper = new Thread("ServiceManager restartAU stopper") {
      @Override
      public void run() {
        if (!restartAuInProgress.compareAndSet(false, true)) {
          logger.info(getServiceName() + " - Restart already in progress, ignoring");
          return;
        }

        try {
          logger.info("Restarting AU");
          // On Linux and Mac the remaining remote logs are flushed first, because the process is
          // about to end.
          if (SystemUtil.isLinux() || SystemUtil.isMac()) {
            sendRemainingLogs();

            if (SystemUtil.isSystemctlAvailable()) {
              Main.hardExit();
            } else {
              String restartScriptPath = getRestartScript("acquisition.server");
              // The script is run through bash, so it needs no execute permission.
              String[] command = {"/usr/bin/env", "bash", restartScriptPath, "restart"};
              executeRestartCommand(restartScriptPath, command);
            }
          } else {
            String restartScriptPath = getRestartScript("ci-au-service.cmd");
            String[] command = {"cmd.exe", "/C", restartScriptPath, "restart"};
            executeRestartCommand(restartScriptPath, command);
          }

        } catch (Exception e) {
          logger.error("Failed to restart AU. Error : " + e.getMessage(), e);
        } finally {
          restartAuInProgress.set(false);
          // The upgrade flag is cleared once any restart attempt that passed the guard ends,
          // whether it succeeded or not.
          upgradeInProgress.set(false);
        }
      }

      private String getRestartScript(String scriptName) throws IOException {
        String acqHome = SystemUtil.getAcqHome();
        String restartScriptPath = acqHome + "/scripts/" + scriptName;
        File restartScript = new File(restartScriptPath);
        // A missing script becomes an IOException. It is caught and logged below, and both flags
        // are still reset.
        if (!restartScript.exists()) {
          throw new IOException("The restart script doesn't exist: " + restartScript.getAbsolutePath());
        }
        return restartScriptPath;
      }

      private void executeRestartCommand(String restartScriptPath, String[] command) throws IOException, InterruptedException {
        ProcessBuilder pb = new ProcessBuilder(command);
        // stderr is merged into stdout, so the single stream read on timeout holds both.
        pb.redirectErrorStream(true);

        Process restartAuProcess = pb.start();

        logger.info("Executing script " + restartScriptPath + " to restart AU");
        // The output is read only on timeout. On a normal exit the exit code is not examined.
        boolean exited = restartAuProcess.waitFor(5, TimeUnit.MINUTES);

        if (!exited) {
          // the script's children are ended first: they hold its output open
          restartAuProcess.descendants().forEach(ProcessHandle::destroyForcibly);
          restartAuProcess.destroyForcibly();
          String errMsg = IOUtils.toString(restartAuProcess.getInputStream(), StandardCharsets.UTF_8);
          logger.error("Timed out waiting to restart AU. " + errMsg);
        }
      }
    };
    stopper.start();
  }

  @Override
  protected void doStart() throws FrameworkException
  {
    try
    {
      // Prevent classes other than the framework's from exiting the JVM
      if (!isStandalone())
        System.setSecurityManager(new NoExitSecurityManager());

      // Each system property is set only when absent, so values given on the command line win.
      // acq.home is set first because the standalone log directory below is built from it.
      if (System.getProperty("acq.home") == null)
      {
        System.setProperty("acq.home", SystemUtil.getAcqHome());
      }

      if (System.getProperty("au.log.dir") == null)
      {
        if (isStandalone())
        {
          System.setProperty("au.log.dir", new File(System.getProperty("acq.home"), "log").getAbsolutePath());
        }
        else
        {
          System.setProperty("au.log.dir", SystemUtil.getAuLogDir());
        }
      }

      if (System.getProperty("codebase") == null)
      {
        System.setProperty("codebase", "https://localhost");
      }

      initGeneralProperties();
      configurableProperties = ServiceManager.loadPropertiesFile(CONFIG_PROPERTIES_FILE);
      simulationSettings = SimulationSettings.load();

      // Only a case-insensitive "true" sets the flag. doStart never resets it to false, so it
      // stays set across restarts.
      if (System.getProperty("ethernet") != null && Boolean.parseBoolean(System.getProperty("ethernet")) == true) isEthernet = true;

      // Clearing happens before any service is created, so files the services write into the MIBs
      // directory during this start are kept.
      clearMibsDir();

      // Both lists are emptied so that a stop followed by a start builds fresh service instances
      // instead of appending a second set.
      globalServices.clear();
      acqServices.clear();

      initializeGlobalServices();
      initializeAcquisitionServices();

      // Global services start first. doStop stops them last, after all acquisition services.
      for (FrameworkService globalService : globalServices)
      {
        globalService.start();
      }

      // initializeGlobalServices and initializeAcquisitionServices must be called before acqServices.start()
      // so in the case of an exception, acqServices are correctly initialized in doStop().
      for (FrameworkService acqService : acqServices)
      {
        acqService.start();
      }

      // register thread dump MBean
      ThreadDump threadDump = new ThreadDump();
      threadDump.registerMBean();
    }
    catch (Throwable t)
    {
      // On any start failure the security manager is removed, so the process can still exit. This
      // call comes straight from ServiceManager, which canChangeSecurityManager permits.
      System.setSecurityManager(null);
      throw FrameworkException.createOrCast("Failed to start Acquisition", t);
    }
  }

  /**
   * get property from the general properties
   * @param key property name
   * @return property value
   */
  public final String getProperty(String key)
  {
    // generalProperties is only set in doStart, so calling this before the first start throws
    // NullPointerException.
    return generalProperties.getProperty(key);
  }

  /**
   * get property from the general properties
   * @param key property name
   * @param defaultValue default value
   * @return property value
   */
  public final String getProperty(String key, String defaultValue)
  {
    return generalProperties.getProperty(key, defaultValue);
  }

  /**
   * get property from the general properties
   * @param key property name
   * @param defaultValue default value (returned if property does not exist or not an integer)
   * @return property value
   */
  public final int getProperty(String key, int defaultValue)
  {
    // A missing or empty value returns the default. A value such as "12a" is logged and also
    // returns the default.
    String value = generalProperties.getProperty(key);
    if (StringUtils.isNotEmpty(value))
    {
      try
      {
        return Integer.parseInt(value);
      }
      catch (NumberFormatException e)
      {
        logger.warn("Failed to parse int property {} = {}", key, value);
      }
    }

    return defaultValue;
  }

  /**
   * get property from the general properties
   * @param key property name
   * @param defaultValue default value (returned if property does not exist or not a long)
   * @return property value
   */
  public final long getProperty(String key, long defaultValue)
  {
    String value = generalProperties.getProperty(key);
    if (StringUtils.isNotEmpty(value))
    {
      try
      {
        return Long.parseLong(value);
      }
      catch (NumberFormatException e)
      {
        logger.warn("Failed to parse long property {} = {}", key, value);
      }
    }

    return defaultValue;
  }

  /**
   * get configurable property from config.properties
   * @param key property name
   * @return property value
   */
  public final String getConfigurableProperty(String key) {
    // configurableProperties is null until doStart has run.
    return configurableProperties.getProperty(key);
  }

  /**
   * get configurable property from config.properties
   * @param key property name
   * @param defaultValue default value
   * @return property value
   */
  public final String getConfigurableProperty(String key, String defaultValue) {
    return configurableProperties.getProperty(key, defaultValue);
  }

  /**
   * set configurable property in config.properties (must also store them on disk with method storeConfigurableProperties())
   * @param key property name
   * @param value property value
   */
  public void setConfigurableProperty(String key, String value) {
    // The change stays in memory. On Windows, doStop reloads the file and drops it unless
    // storeConfigurableProperties was called first.
    configurableProperties.setProperty(key, value);
  }

  /**
   * Accessor method for application home directory.
   * @return application home directory
   */
  public final File getAcqHomeDir()
  {
    return new File(System.getProperty("acq.home"));
  }

  /**
   * Accessor method for Sanscreen home directory.
   * @return Sanscreen home directory
   */
  public final File getSanscreenHomeDir()
  {
    return new File(System.getProperty("seldania.home"));
  }

  /**
   * Accessor method for MIBs directory.
   * @return MIBs directory
   */
  public static File getMibsDir() {
    return new File(SystemUtil.getAuRuntimeDir(), "conf/mibs");
  }

  /**
   * some MIBs may already exist from previous Acq runs, we want to clear them
   */
  private void clearMibsDir() {
    File mibsDir = getMibsDir();
    if (mibsDir.isDirectory()) {
      try {
        FileUtils.cleanDirectory(mibsDir);
      } catch (IOException e) {
        // a failure to clear the directory is only logged
        logger.warn("Clean directory " + mibsDir.getAbsolutePath() + " failed: " + e.getMessage());
      }
    }
  }


  private void initializeAcquisitionServices()
  {
    // The profiling manager is created in every mode but is only started and stopped when it is
    // added to acqServices below. In standalone mode only the communication manager runs.
    CommunicationManager communicationManager = new CommunicationManager(this, standalone);
    setCommunicationManager(communicationManager);
    acqServices.add(communicationManager);
    profilingManager = new ProfilingManager(this);

    if (standalone)
    {
      return;
    }

    licenseManager = new LicenseManager (this);
    acqServices.add (licenseManager);

    // startForUtil also sets initCommLayerOnly, so util mode skips both this block and the DNS and
    // data source block.
    if (!initForUtilOnly)
    {
      deployManager = new DeployManager(this, communicationManager);
      acqServices.add(deployManager);

      acquisitionUnitManager = new AcquisitionUnitManager(this, communicationManager, licenseManager);
      acqServices.add(acquisitionUnitManager);

      // no trap manager on Ontap
      if (!SystemUtil.isOntap()) {
        trapManager = new TrapManager(this);
        acqServices.add(trapManager);
      }
    }

    if (!initCommLayerOnly)
    {
      dnsManager = new DnsManager (this);
      acqServices.add (dnsManager);

      dataSourceManager = new DataSourceManager(this, communicationManager, acquisitionUnitManager);
      acqServices.add(dataSourceManager);

      dataSourceEventsManager = new DataSourceEventsManager(this, communicationManager, dataSourceManager, dnsManager);
      acqServices.add(dataSourceEventsManager);

      acqServices.add(profilingManager);
    }
  }

  private void initializeGlobalServices()
  {
    // The asynchronous task manager and logs manager are started before the acquisition services
    asynchronousTaskManager = new AsynchronousTaskManager(this);
    globalServices.add(asynchronousTaskManager);

    logsManager = new LogsManager(this);
    globalServices.add(logsManager);
  }

  /**
   * Start only the communication manager layer.
   * @throws FrameworkException Thrown if already initialized
   */
  public void startOnlyCommunicationLayer() throws FrameworkException
  {
    // All mode setters throw once the service reports itself initialized, so they must be called
    // before start.
    if (isInitialized())
    {
      throw new FrameworkException("Communication manager already initialized");
    }

    initCommLayerOnly = true;
  }

  /**
   * Start for stand alone
   * @throws FrameworkException
   */
  public void startForStandalone() throws FrameworkException
  {
    if (isInitialized())
    {
      throw new FrameworkException("Already initialized");
    }
    standalone = true;
  }

  /**
   * Start for utility only
   * @throws FrameworkException
   */
  public void startForUtil() throws FrameworkException
  {
    if (isInitialized())
    {
      throw new FrameworkException("Already initialized");
    }
    this.initForUtilOnly = true;
    this.initCommLayerOnly = true;
  }

  /**
   * Start all services.
   * @throws FrameworkException Thrown when it's already running.
   */
  public void startAllServices() throws FrameworkException
  {
    if (isInitialized())
    {
      throw new FrameworkException("Communication manager already initialized");
    }

    // Only the comm-layer flag is cleared here. Standalone and util mode keep whatever was set
    // before.
    initCommLayerOnly = false;
  }

  /**
   * @param config Start settings
   */
  public void initialize(ServiceManagerConfig config) throws FrameworkException
  {
    if (isInitialized())
    {
      throw new FrameworkException("Already initialized");
    }

    // Credentials in the config are not read here, and initForUtilOnly is left unchanged.
    standalone = config.isStandalone();
    initCommLayerOnly = config.isInitCommLayerOnly();
  }

  /**
   * Shuts down the passed in executor service but with disabled security manager
   * @param executorService
   */
  public void shutdownExecutor(ExecutorService executorService)
  {
    // The security manager is JVM-wide, so it is absent for every thread until it is restored. The
    // previous manager is restored even if shutdown fails, and any failure is only logged.
    SecurityManager sm = System.getSecurityManager();
    System.setSecurityManager(null);

    try
    {
      executorService.shutdown();
    }
    catch (Throwable ignored)
    {
      logger.error("ServiceManager - " + ignored.getMessage(), ignored);
    }
    finally
    {
      System.setSecurityManager(sm);
    }
  }

  /**
   * On Windows check config.properties as modified by the user and
   *   read Acq registry settings to check if they are the same,
   *   if not update the registry
   */
  private void syncWindowsRegistry() {
    logger.info("Synchronizing " + CONFIG_PROPERTIES_FILE.getName() + " with Windows Registry...");

    // Reloading from disk replaces the in-memory configurable properties. Values set through
    // setConfigurableProperty but not yet stored are lost at stop on Windows.
    configurableProperties = ServiceManager.loadPropertiesFile(CONFIG_PROPERTIES_FILE);

    // allow to update the registry only if both parameters exist in CONFIG_PROPERTIES_FILE
    String propHeapSizeMB = configurableProperties.getProperty("MAX_HEAP_MB");
    String propMetaspaceSizeMB = configurableProperties.getProperty("MAX_METASPACE_MB");

    if (propHeapSizeMB == null || propMetaspaceSizeMB == null) {
      return;
    }

    // allow to update the registry only if values for both parameters are valid
    Integer heapSizeMB, metaspaceSizeMB;

    try {
      heapSizeMB = Integer.valueOf(propHeapSizeMB);
      metaspaceSizeMB = Integer.valueOf(propMetaspaceSizeMB);
    } catch (NumberFormatException e) {
      return;
    }

    Integer jvmMs = RegistryUtil.readInteger("JvmMs");
    Integer jvmMx = RegistryUtil.readInteger("JvmMx");
    String options[] = RegistryUtil.readMultiString("Options");

    if (jvmMs == null || jvmMx == null || options == null) {
      return;
    }

    // update the registry only if parameters have changed
    if (!heapSizeMB.equals(jvmMs)) {
      // One value drives both the initial and maximum heap. Example: MAX_HEAP_MB=1024 with
      // JvmMs=512 and JvmMx=1024 writes only JvmMs.
      RegistryUtil.writeInteger("JvmMs", heapSizeMB);
    }

    if (!heapSizeMB.equals(jvmMx)) {
      RegistryUtil.writeInteger("JvmMx", heapSizeMB);
    }

    boolean optionsChanged = false;

    // Only the first matching option is checked. If none exists, no option is added.
    for (int i = 0; i < options.length; i++) {
      // look for the only option of interest
      if (!options[i].startsWith("-XX:MaxMetaspaceSize=")) {
        continue;
      }

      // changed only if necessary, but parsed only now
      Integer optionsMetaspaceSizeMB;
      try {
        // For "-XX:MaxMetaspaceSize=256m" this yields 256. With no "m" suffix, substringBetween
        // returns null and Integer.valueOf throws NumberFormatException. The method then returns
        // with the heap values already written but Options unchanged.
        optionsMetaspaceSizeMB = Integer.valueOf(StringUtils.substringBetween(options[i],
                "-XX:MaxMetaspaceSize=",
                "m"));
      } catch (NumberFormatException e) {
        return;
      }

      if (!metaspaceSizeMB.equals(optionsMetaspaceSizeMB)) {
        options[i] = "-XX:MaxMetaspaceSize=" +
                metaspaceSizeMB +
                "m";
        optionsChanged = true;
      }

      break;
    }

    if (optionsChanged) {
      RegistryUtil.writeMultiString("Options", options);
    }
  }


  @Override
  protected void doStop()
  {
    // The registry is synchronised during stop, before any service is signalled.
    if (SystemUtil.isWindows()) {
      syncWindowsRegistry();
    }

    // shared by the acq and global services
    int sleepTime = 200;
    int maxTimeToWait = 19000;

    try
    {
      // Break propagating the security manager "NoExitException" back to shutdown
      // so all services are stopped properly even if they explicity called System.exit
      // Stop the other services
      logger.info(getServiceName() + " - Stopping acquisition...");

      if (logger.isDebugEnabled())
        logger.debug(getServiceName() + " - Signaling acq services to stop...");

      // Fire off stop requests to acq services (from highest to lowest)
      ListIterator<FrameworkService> it = acqServices.listIterator(acqServices.size());
      while (it.hasPrevious()) {
        FrameworkService acqService = it.previous();
        acqService.stop();
      }

      if (logger.isDebugEnabled())
        logger.debug(getServiceName() + " - Waiting until acq services are stopped...");

      // wait until all services are stopped, will timeout in 19 seconds
      List<FrameworkService> unstoppedAcqServices = new LinkedList<>(acqServices);
      // After the pass that finds the last service stopped, one more 200 ms sleep still runs
      // before the loop ends.
      while (unstoppedAcqServices.size() > 0 && maxTimeToWait > 0) {
        Iterator<FrameworkService> iterator = unstoppedAcqServices.iterator();
        while (iterator.hasNext()) {
          FrameworkService frameworkService = iterator.next();
          if (frameworkService.isStopped()) {
            iterator.remove();
          }
        }

        try {
          Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
        }
        maxTimeToWait -= sleepTime;
      }

    }
    finally
    {
      // The security manager is removed once the acquisition services have been signalled and
      // waited for, even if that throws. The global services below are therefore stopped without
      // it.
      System.setSecurityManager(null);
    }

    if (logger.isDebugEnabled())
      logger.debug(getServiceName() + " - Signaling global services to stop...");

    // Fire off stop requests to global services
    ListIterator<FrameworkService> it = globalServices.listIterator(globalServices.size());
    while (it.hasPrevious()) {
      FrameworkService globalService = it.previous();
      globalService.stop();
    }

    if (logger.isDebugEnabled())
      logger.debug(getServiceName() + " - Waiting until global services are stopped...");

    // wait until all services are stopped, within the remaining time
    List<FrameworkService> unstoppedGlobalServices = new LinkedList<>(globalServices);
    while (unstoppedGlobalServices.size() > 0 && maxTimeToWait > 0) {
      Iterator<FrameworkService> iterator = unstoppedGlobalServices.iterator();
      while (iterator.hasNext()) {
        FrameworkService frameworkService = iterator.next();
        if (frameworkService.isStopped()) {
          iterator.remove();
        }
      }

      try {
        Thread.sleep(sleepTime);
      } catch (InterruptedException e) {}
      maxTimeToWait -= sleepTime;
    }

    if (maxTimeToWait <= 0)
    {
      logger.info(getServiceName() + " - Waited too long for service to stop...");
      reportError("Timeout while waiting for services to stop", null);
    }
    else
    {
      logger.info(getServiceName() + " - All services stopped...");
    }
  }

  @Override
  public void error(String serviceName, String status, Throwable cause)
  {
    logger.error("Service Manager - " + serviceName + " reported an error: " + status, cause);
    reportError(status, cause);

    // acquisitionUnitManager is created only outside standalone and util mode.
    if (!isStandalone() && acquisitionUnitManager != null)
      acquisitionUnitManager.reportAcquisitionUnitAudit(status);
  }

  @Override
  public void fatal(String serviceName, String status, Throwable cause)
  {
    logger.fatal("Service Manager - " + serviceName + " reported a fatal error: " + status, cause);
    // If the stopping is requested, there's no point to restart the Acq afterwards.
    if (!isStopping())
    {
      reportFatal(status, cause);
      logger.fatal("Service Manager - Acquisition is restarting due to fatal error!");
      restartAU();
    }
  }

  /**
   * Initialize {@link #generalProperties} from the "dconf" directory, or from the class path if not found there.
   * @throws FrameworkException If the properties cannot be located or read.
   */
  @VisibleForTesting
  void initGeneralProperties() throws FrameworkException
  {
    generalProperties = loadGeneralProperties();
  }

  /**
   * Load general properties
   * @return general properties
   * @throws FrameworkException
   */
  private static Properties loadGeneralProperties() throws FrameworkException {
    String generalFileName = "preferences/general.properties";
    // A file under dconf takes precedence over the class path copy.
    File generalFile = new File(SystemUtil.getAcqHome(), "dconf/" + generalFileName);
    try
    {
      Properties properties = new Properties();
      // are we using the local dconf/preferences/general.properties
      if (!generalFile.exists()) {
        // nope, using one from the class path
        URL general = ServiceManager.class.getClassLoader().getResource(generalFileName);
        // The resource is checked before opening it, so a missing file gives this message rather
        // than a failure inside load.
        if (general == null) {
          throw new FrameworkException(
                  "Couldn't locate " + generalFileName +
                  "  Current dir:" + System.getProperty("user.dir"));
        }

        try (InputStream inputStream = ServiceManager.class.getClassLoader().getResourceAsStream(generalFileName)) {
          if (logger.isDebugEnabled()) {
            logger.debug("Importing general preferences from " + general);
          }
          properties.load(inputStream);
        }
      }
      else {
        // using the dconf/preferences/general.properties
        try (InputStream inputStream = new FileInputStream(generalFile)) {
          if (logger.isDebugEnabled()) {
            logger.debug("Importing general preferences from " + generalFile.getAbsolutePath());
          }
          properties.load(inputStream);
        }
      }
      return properties;
    }
    catch (IOException e)
    {
      throw new FrameworkException("Failed importing general preferences", e);
    }
  }

  /**
   * Static method to load a JVM properties file
   * @param propertiesFile - file with properties
   */
  public static Properties loadPropertiesFile(File propertiesFile) {
    // Never returns null. A null, unreadable or failing file gives empty properties and an error
    // log.
    Properties properties = new Properties();

    if (propertiesFile == null) {
      logger.error("Please provide a non null propertiesFile.");

    } else if (!propertiesFile.canRead()) {
      logger.error("Properties file does not exist or is not readable: " + propertiesFile.toString());

    } else {
      try (FileInputStream in = new FileInputStream(propertiesFile)) {
        properties.load(in);
      } catch (IOException e) {
        logger.error("Failed to load " + propertiesFile.getName() + " due to an exception : " + e.getMessage(), e);
      }
    }

    return properties;
  }

  /**
   * Store in CONFIG PROPERTIES file configurable settings
   */
  public void storeConfigurableProperties()
  {
    try (FileOutputStream out = new FileOutputStream(CONFIG_PROPERTIES_FILE)) {
      // The file is rewritten in full from memory, with this header. Comments in the existing file
      // are not kept, and a write failure is only logged.
      configurableProperties.store(out, "PLEASE MODIFY THROUGH WEB UI");
    } catch (IOException e) {
      logger.error("Failed to write back to " + CONFIG_PROPERTIES_FILE.getName() + ": " + e.getMessage());
    }
  }

  /**
   * Security manager that's able to distinguish between a legitimate call to System.exit and illegal one.
   */
  private static class NoExitSecurityManager extends SecurityManager
  {
    /**
     * Membership is by Class identity, so a class of the same name from another class loader does
     * not match.
     */
    private static final Set<Class> classesThatCanExitJVM;

    static
    {
      classesThatCanExitJVM = new HashSet<>(10);
      classesThatCanExitJVM.add(Main.class);
      classesThatCanExitJVM.add(Standalone.class);
    }

    @Override
      public void checkExit(int status)
    {
      if (!canExitJVM())
      {
        // The class named here is the outermost frame on the stack, not necessarily the class that
        // called System.exit.
        logger.warn("ServiceManager - Another class is trying to exit the JVM (" + getClassContext()[getClassContext().length - 1].getName());
        throw new SecurityException("No class but the framework's is allowed to exit the JVM");
      }

      // The superclass check asks checkPermission for the exit permission, and the override above
      // lets that through.
      super.checkExit(status);
    }

    @Override
      public void checkPermission(Permission perm)
    {
      // Only setSecurityManager is ever denied. The superclass check is not called here, so every
      // other permission passes, including the exit permission that super.checkExit asks for.
      if (perm.getName().equals("setSecurityManager") && !canChangeSecurityManager())
      {
        logger.error("ServiceManager - Another class is trying to change the security manager (" + getClassContext()[0].getName());
        throw new SecurityException("Changing the security manager is allowed only to the ");
      }
    }

    @Override
      public void checkPermission(Permission perm, Object context)
    {
      if (perm.getName().equals("setSecurityManager") && !canChangeSecurityManager())
      {
        logger.error("ServiceManager - Another class is trying to change the security manager (" + getClassContext()[0].getName());
        throw new SecurityException("Changing the security manager is allowed only to the ");
      }
    }

    private boolean canExitJVM()
    {
      Class[] stack = getClassContext();
      for (int i = 0; i < stack.length; i++)
      {
        Class clazz = stack[i];
        if (classesThatCanExitJVM.contains(clazz))
        {
          // Only the innermost Main or Standalone frame decides. The frame just below it must be
          // System, so exit is allowed only when that class called System.exit itself. A framework
          // class that exits through a helper method is refused.
          return i > 0 && stack[i - 1].equals(System.class);
        }
      }

      return false;
    }

    private boolean canChangeSecurityManager()
    {
      Class[] stack = getClassContext();
      for (int i = 0; i < stack.length; i++)
      {
        Class clazz = stack[i];
        if (clazz == ServiceManager.class)
        {
          // Same stack rule as canExitJVM. ServiceManager must call System.setSecurityManager
          // directly, as doStart, doStop and shutdownExecutor do. A call routed through another
          // class is refused.
          return i > 0 && stack[i - 1].equals(System.class);
        }
      }

      return false;
    }
  }
  
  /**
   * Initialization parameters for the {@link ServiceManager}.
   */
  public static class ServiceManagerConfig
  {  
    private boolean initCommLayerOnly = false;
    private String userName;
    private String password;
    private boolean standalone = false;
    
    public ServiceManagerConfig()
    {      
    }
        
    public ServiceManagerConfig(boolean standalone)
    {
      this.standalone = standalone;
    }    

    /**
     * Accessor method for the standalone flag.
     * @return the standalone flag
     */
    public final boolean isStandalone()
    {
      return standalone;
    }
   
    /**
     * Setter method for the standalone flag.
     * @param standalone The standalone flag
     */
    public void setStandalone(boolean standalone)
    {
      this.standalone = standalone;
    }

    /**
     * Accessor method for the initCommLayerOnly.
     * @return the initCommLayerOnly
     */
    public final boolean isInitCommLayerOnly()
    {
      return initCommLayerOnly;
    }

    /**
     * Setter method for the initCommLayerOnly flag.
     * @param initCommLayerOnly the initCommLayerOnly flag
     */
    public void setInitCommLayerOnly(boolean initCommLayerOnly)
    {
      this.initCommLayerOnly = initCommLayerOnly;
    }
    
    /**
     * Setter method for embedded server username and password.
     * @param username The embedded server username
     * @param password The embedded server password
     */
    public void setCredentials(String username, String password)
    {
      this.userName = username;
      this.password = password;
    }
    
    /**
     * Accessor method for the embedded server username.
     * @return The embedded server username
     */
    public final String getUsername()
    {
      return userName;
    }
    
    /**
     * Accessor method for the embedded server password.
     * @return The embedded server password
     */
    public final String getPassword()
    {
      return password;
    }
  }

  /**
   * Retrieves configuration settings for simulation of a specific datasource.
   *
   * @param datasourceName
   * @return null if no settings for the datasource
   */
  public DatasourceSimulationSettings getSimulationSettings(String datasourceName) {
    // simulationSettings is only loaded in doStart, so this must not be called before the first
    // start.
    return this.simulationSettings.getSimulationSettings(datasourceName);
  }

  /**
   * Retrieves the simulation controller of a specific datasource.
   *
   * @param datasourceName
   * @return null if no controller for the datasource
   */
  public SimulationController getSimulationController(String datasourceName) throws SimulationException {
    return this.simulationSettings.getSimulationController(datasourceName);
  }

}
