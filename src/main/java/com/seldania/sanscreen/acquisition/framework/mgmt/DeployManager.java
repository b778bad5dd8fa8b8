/*
 * Manages deployment for an acquisition unit: it registers data source jars by type, builds a
 * shared root class loader from a jar list fetched over HTTP, and polls for and installs new unit
 * images. doStart clears the static registry of deployed data sources, reads the local image
 * version, schedules the image poller and an hourly system-info task, then downloads
 * rootloader.properties and builds rootLoader from the jars it lists. deployDatasources downloads
 * any jar whose local checksum differs from the expected one, and deployDataSourceJar then builds
 * metadata from the main jar and registers it in deployedDataSources under that map's lock. The
 * image path runs from AuImageUpdateTask through checkAndUpdateAuImage and reDeployAuIfNeeded:
 * download, verify, extract, run the upgrade script, relink ACQ_HOME and restart.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.seldania.acqutil.signing.SigningUtils;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.CustomManifestInfo;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.DataSourceDeploymentInfo;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.DataSourceMetaData;
import com.seldania.sanscreen.acquisition.util.DeployUtils;
import com.seldania.sanscreen.acquisition.util.SecurityUtils;
import com.seldania.sanscreen.acquisition.util.SystemUtil;
import com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * Framework service whose start step must complete before isRootLoaded or getRootLoader are
 * useful, because rootJars and rootLoader are only assigned by
 * createRootLoaderFromServiceCollector during doStart.
 */
public class DeployManager
        extends FrameworkService
        implements DeployManagerMBean
{

    private static final Logger logger = LogManager.getLogger(DeployManager.class);

    /**
     * Name of the file that lists the root jars; it is downloaded during doStart to build the root
     * loader and again by isRootLoaderChanged to compare against the jar list in use.
     */
    public static final String ROOT_LOADER_PROPERTIES = "rootloader.properties";

    /**
     * The update script execution timeout.
     */
    private static final long UPDATE_SCRIPT_TIMEOUT = 30;

    /**
     * Held weakly, so this service does not keep the communication manager alive; every use calls
     * get(), which returns null once the referent has been collected.
     */
    private final WeakReference<CommunicationManager> communicationManager;

    /**
     * Static registry keyed by data source type and shared by every instance; all access
     * synchronizes on the map itself. Being a TreeMap, iteration runs in ascending type order,
     * which fixes the order of getDeployedDataSourceDescriptions.
     */
    private static final Map<Long, DataSourceMetaData> deployedDataSources = new TreeMap<Long, DataSourceMetaData>();

    /**
     * Parent-delegating loader over the root jars; stays null until doStart has downloaded and
     * parsed the root loader properties.
     */
    private URLClassLoader rootLoader;

    /**
     * Jar names in the order given by the rootloader.jars property; that order is also the URL
     * search order of rootLoader.
     */
    private List<String> rootJars;

    public static final String OCI_HOME = SystemUtil.getSeldaniaHome();

    public static final String ACQ_HOME = System.getProperty("acq.home");

    /**
     * Lower-cased operating system name, used both as the last path segment of the image config
     * URI and as the first word of auImageName.
     */
    public static final String PLATFORM = SystemUtil.getOperatingSystem().toLowerCase();

    public static final String JVM_HOME = System.getProperty("java.home");

    public static final String JVM_VENDOR = System.getProperty("java.vm.vendor");

    public static final String JVM_VERSION = System.getProperty("java.runtime.version");

    /**
     * Poll period in milliseconds, overridable through the named system property; with the default
     * of 300000 the image check repeats every five minutes.
     */
    private static final int AU_IMAGE_POLL_MS = Integer.getInteger(
            "netapp.ci.au.image.poll",
            300000); // 5m

    /**
     * Chosen once from the platform at class load: the .cmd form on Windows, .sh elsewhere.
     * executeAuUpgradeScript tests this suffix to pick the command line.
     */
    public static final String SCRIPT_NAME =
            "cloudinsights-setup-upgrade-env." +
            (SystemUtil.isWindows() ? "cmd" : "sh");

    /**
     * Starts as "unknown" and keeps its previous value whenever the release properties file is
     * missing, unreadable or has an empty version, so it is never set to null or empty by
     * discoverAuImageVersion.
     */
    private String auImageVersion = "unknown";

    /**
     * Built from PLATFORM and auImageVersion by discoverAuImageVersion; empty until that has run.
     */
    private String auImageName = "";

    /**
     * Local folder for downloaded data source jars. The File object itself also serves as the lock
     * that keeps jar lookups and metadata creation from overlapping.
     */
    public static final File DATASOURCE_JARS_DIR =
            new File( SystemUtil.getAuRuntimeDir() + "/datasources.war");

    /**
     * A map to hold the jar version with the jar name.
     */
    private final Map<String, String>  jarVersionMap = new HashMap<String, String>();

    /**
     * A map for the datasource id and the jar version.
     */
    private Map<Long, String> dsIdToMainJarVersionMap = new HashMap<Long, String>();

    /**
     * Minimum free disk space required for an upgrade.
     */
    private static final long GB_BYTES = 1024 * 1024 * 1024;

    /**
     * One hour in milliseconds (3600 * 1000 = 3600000), the period of the system info logging
     * task.
     */
    private static final long ONE_HOUR = 3600 * 1000;

    /**
     * Constructor.
     *
     * @param serviceStatusListener the service status listener to report status changes to.
     * @param hostCommunicationManager the communication manager.
     */
    DeployManager( ServiceStatusListener serviceStatusListener,
            CommunicationManager hostCommunicationManager )
    {
        super("Deploy Manager",
              serviceStatusListener);

        // Only a weak reference is stored, so callers must keep the communication manager
        // reachable for as long as this service makes HTTP calls.
        this.communicationManager = new WeakReference<CommunicationManager>(hostCommunicationManager);
    }


    /**
     * Returns a snapshot copy taken under the registry lock, so callers can iterate it while
     * deployments change without a ConcurrentModificationException.
     */
    public Set<Long> getDeployedDataSourceTypes()
    {
        HashSet<Long> subSet;
        synchronized (deployedDataSources)
        {
            subSet = new HashSet<Long>(deployedDataSources.keySet());
        }
        return subSet;
    }


    /**
     * Reads the size under the same lock used by deploy and undeploy, so the count reflects a
     * complete registry state.
     */
    public int getDeployedDataSourcesCount()
    {
        synchronized (deployedDataSources)
        {
            return deployedDataSources.size();
        }
    }


    /**
     * The array is sized and filled inside one synchronized block, so its length always matches
     * the number of values written; entries follow ascending type order.
     */
    @Override
    public String[] getDeployedDataSourceDescriptions()
    {
        String[] result;

        synchronized (deployedDataSources)
        {
            result = new String[deployedDataSources.size()];
            
            int i = 0;

            for (DataSourceMetaData next : deployedDataSources.values())
            {
                result[i] = next.toString();
                ++i;
            }
        }

        return result;
    }


    /**
     * Returns null when the type has not been deployed or has since been undeployed.
     */
    public DataSourceMetaData lookup(long datasourceType)
    {
        synchronized (deployedDataSources)
        {
            return deployedDataSources.get(datasourceType);
        }
    }


    /**
     * Order matters: the registry is emptied first, the image version is read before the poller is
     * scheduled so the first check compares against it, and the codebase property is checked
     * before the root loader is built because the download URL is formed from it.
     */
    @Override
    protected void doStart()
            throws FrameworkException
    {
        boolean useServiceCollector = DeployUtils.isUseServiceCollector();

        logger.info("useServiceCollector is " + useServiceCollector);

        synchronized (deployedDataSources)
        {
            // The map is static, so entries from an earlier start of this service or another
            // instance are dropped here.
            deployedDataSources.clear();
        }

        // AU upgrade: check image version
        discoverAuImageVersion();

        // Start AU image poller
        int jitter = ThreadLocalRandom.current().nextInt(0, AU_IMAGE_POLL_MS + 1);
        // The random jitter spreads first polls across units: with the default 300000 ms, jitter
        // falls in 0..300000, so the first check runs between 5 and 10 minutes after start and
        // then every 5 minutes.
        ServiceManager.getInstance().getAsynchronousTaskManager().schedule(
                AuImageUpdateTask.NAME,
                new AuImageUpdateTask(),
                AU_IMAGE_POLL_MS + jitter,
                AU_IMAGE_POLL_MS);

        // Forces the JAXP SAX factory to the JDK's built-in Xerces implementation for the whole
        // JVM, since this is a global system property.
        String saxParserName = SAXParserFactoryImpl.class.getCanonicalName();

        System.setProperty("javax.xml.parsers.SAXParserFactory",
                           saxParserName);

        String deployCodebase = System.getProperty("codebase");

        // Fails start early; createDownloadUrl concatenates this property into every download URL
        // used by the root loader and data source jars.
        if (deployCodebase == null)
        {
            throw new FrameworkException(
                    "'codebase' system attribute is missing from configuration");
        }

        //
        // make sure there is an output directory
        //
        if (!DATASOURCE_JARS_DIR.exists())
        {
            try
            {
                FileUtils.forceMkdir(DATASOURCE_JARS_DIR);
            }
            catch (IOException ioe)
            {
                throw new FrameworkException("Failed to create directory "
                        + DATASOURCE_JARS_DIR.getAbsolutePath() + ".  "
                        + ioe.getMessage());
            }
        }

        // Reported before the root jars are fetched, which is the first download step of start.
        InstallStateLogger.logState(InstallStateLogger.InstallState.DOWNLOADING_JARS);

        //
        // always load the root loaders
        //
        createRootLoaderFromServiceCollector();

        //log the system info every hour
        ServiceManager.getInstance().getAsynchronousTaskManager().schedule(
                LogSystemInfoTask.NAME,
                new LogSystemInfoTask(),
                0,
                ONE_HOUR);
    }


    /**
     * Only the image poller is unscheduled here; the registry and root loader are left as they
     * are.
     */
    @Override
    protected void doStop()
    {
        ServiceManager.getInstance().getAsynchronousTaskManager().unschedule(AuImageUpdateTask.NAME);
    }


    /**
     * Splits on semicolons, trims each piece and drops empty ones; for example "a.jar; b.jar;;"
     * yields [a.jar, b.jar].
     */
    private static final Splitter ROOT_LOADER_SPLITTER = 
            Splitter.on(';').trimResults().omitEmptyStrings();

    /**
     * Fetches rootloader.properties over the deploy-dir HTTP endpoint instead of the collector
     * download URL, then parses it the same way.
     */
    private List<String> parseRootJarsFromFile()
            throws FrameworkException
            {
        return parseRootLoaderProperties(
                openFileInDeployDir(ROOT_LOADER_PROPERTIES));
            }

    /**
     * Reads the stream as UTF-8 properties and returns the rootloader.jars value as an immutable
     * list. The stream is closed in every case, including failures, so callers must not reuse it.
     * A missing property throws; a present but empty one yields an empty list.
     */
    public static List<String> parseRootLoaderProperties(
            final InputStream in)
                    throws FrameworkException
                    {
        Properties props = new Properties();
        try (Reader reader =
                new InputStreamReader(in, StandardCharsets.UTF_8))
        {
            props.load(reader);
        }
        catch (IOException ioe)
        {
            throw new FrameworkException(
                    "Error loading root loader properties file: "+ioe.getMessage(),
                    ioe);
        }
        finally
        {
            // Closes the caller's stream as well as the reader, so the input is released even when
            // load fails.
            IOUtils.closeQuietly(in);
        }

        String jarFilesStr = props.getProperty("rootloader.jars");
        // Distinguishes an absent key, which is an error, from a key whose value splits to
        // nothing.
        if (jarFilesStr == null)
        {
            throw new FrameworkException(
                    "Missing property rootloader.jars in root loader properties"
                            + " file");
        }

        return ImmutableList.copyOf(
                ROOT_LOADER_SPLITTER.split(jarFilesStr));
                    }


    /**
     * Null until doStart has built the loader.
     */
    public ClassLoader getRootLoader()
    {
        return rootLoader;
    }


    /**
     * Exact string match against the names in the properties file; throws NullPointerException if
     * called before the root jars were loaded.
     */
    public boolean isRootLoaded(String jarName)
    {
        return rootJars.contains(jarName);
    }


    /**
     * Builds metadata from the jar already present in DATASOURCE_JARS_DIR plus the XML descriptor,
     * then registers it. Any metadata failure is logged and rethrown with the jar name; a
     * duplicate type fails inside checkDatasourceMetaData. Callers are expected to have downloaded
     * the jar first, as deployDatasources does.
     */
    public void deployDataSourceJar(
            DataSourceDeploymentInfo dataSourceDeploymentInfo)
                    throws FrameworkException
    {
        String dataSourceDeployeeFile;
        DataSourceMetaData dataSourceMetaData;

        try
        {
            // Shares the directory lock with isJarRedeploymentRequired, so metadata is never built
            // while the jar's checksum is being checked.
            synchronized (DATASOURCE_JARS_DIR)
            {
                File datasourceJarFile =
                        new File(DATASOURCE_JARS_DIR, dataSourceDeploymentInfo.getJarName());
                dataSourceDeployeeFile = datasourceJarFile.getAbsolutePath();

                dataSourceMetaData = DataSourceMetaData.createMetaData(
                        datasourceJarFile,
                        dataSourceDeploymentInfo.getXmlFile());
            }
        }
        catch (FrameworkException frameworkException)
        {
            String errorMessage = "Failed to deploy data source jar "
                    + dataSourceDeploymentInfo.getJarName();
            logger.error(getServiceName() + " - " + errorMessage,
                         frameworkException);

            throw new FrameworkException(errorMessage,
                    frameworkException);
        }

        // Registration happens outside the directory lock and inside the registry lock, so the two
        // locks are never held in the opposite nesting order here.
        checkDatasourceMetaData(dataSourceMetaData, dataSourceDeployeeFile);

        logger.info("deployed datasource with file "
                + dataSourceDeploymentInfo.getJarName());
    }


    /**
     * Registers metadata by its data source type. A second registration for an existing type
     * throws and leaves the first entry in place; the error message names both the new file and
     * the existing data source.
     */
    private void checkDatasourceMetaData(
            DataSourceMetaData dataSourceMetaData,
            String dataSourceDeployeeFile) throws FrameworkException
    {
        synchronized (deployedDataSources)
        {
            // The check and the put share one synchronized block, so two threads cannot both
            // register the same type.
            if (deployedDataSources.containsKey(dataSourceMetaData
                    .getDataSourceType()))
            {
                throw new FrameworkException(
                        "Duplicate deploy file definition for data source type "
                                + dataSourceMetaData.getDataSourceType()
                                + " found when loading deploy file "
                                + dataSourceDeployeeFile
                                + " existing datasource is "
                                + deployedDataSources.get(
                                        dataSourceMetaData.getDataSourceType())
                        .getName());
            }

            deployedDataSources.put(
                    dataSourceMetaData.getDataSourceType(),
                    dataSourceMetaData);
        }

        logger.info(getServiceName()
                + " - Deployed data source type "
                + dataSourceMetaData.getName());
    }


    /**
     * Fetches /acq_server/datasourcedeploy/<fileName> through the communication manager and
     * returns the body stream. Requires the codebase property even though the URI is relative;
     * throws NullPointerException if the weakly held communication manager is gone.
     */
    public InputStream openFileInDeployDir(String fileName)
            throws FrameworkException
            {
        String deployCodebase = System.getProperty("codebase");
        if (deployCodebase == null)
        {
            throw new FrameworkException(
                    "'codebase' system attribute is missing from configuration");
        }

        String uriString = "/acq_server/datasourcedeploy/" + fileName;

        try (CloseableHttpResponse closeableHttpResponse = 
                Objects.requireNonNull(communicationManager.get())
                .executeHttpGet(uriString, Collections.emptyMap()))
        {
            // Called before the body is read so that a non-success status takes the failure path
            // rather than returning an error body as content.
            Utilities.isHttpResponseSuccessful(uriString,
                    closeableHttpResponse);

            return Utilities.extractResponseStream(closeableHttpResponse);
        }
        catch (IOException ioException)
        {
            throw new FrameworkException(
                    "Failed to retrieve file from deploy dir: " +
                            ioException.getMessage(),
                            ioException);
        }
            }


    /**
     * Combination of platform and image version; empty until discoverAuImageVersion runs.
     */
    public String getAuImageName()
    {
        return auImageName;
    }


    /**
     * Version compared against the assigned image version on each poll.
     */
    public String getAuImageVersion()
    {
        return auImageVersion;
    }


    /**
     * Reads au.image.version from the release properties file under ACQ_HOME and derives
     * auImageName from it, then logs the unit id, image and resolved paths. Never throws for a
     * missing or bad file; the prior version is kept instead.
     */
    private void discoverAuImageVersion()
            throws FrameworkException
    {
        File releasePropsFile =
                Paths.get(ACQ_HOME, "netapp.ci.au.release.properties").toFile();

        logger.info("Discovering current Acquisition Image"
                +" version from: " +releasePropsFile.getAbsolutePath());

        Properties releaseProps = new Properties();

        Path logPath = Paths.get(ACQ_HOME);
        // Resolves links so the log shows both the configured home and the real directory behind
        // it, which differ when ACQ_HOME is the link that reDeployAuIfNeeded replaces.
        Path absPath = absPathOrDefault(logPath);
        Path jrePath = absPathOrDefault(Paths.get(JVM_HOME));

        // Saved before loading so an empty value in the file can be rolled back.
        String origAuVersion = auImageVersion;

        try (InputStream is = new FileInputStream(releasePropsFile))
        {
            releaseProps.load(is);
            auImageVersion = releaseProps.getProperty("au.image.version");

            // Covers both an absent key, where getProperty returns null, and an empty value.
            if(StringUtils.isEmpty(auImageVersion))
            {
                logger.error("Failed to determine Acquisition"
                        +" Image version from: netapp.ci.au.release.properties");
                // Reset the version to any prior value
                auImageVersion = origAuVersion;
            }
        }
        catch(Exception e)
        {
            logger.error("Failed to determine Acquisition"
                    +" Image version: "+e.getMessage(),
                    e);
            // A missing or corrupt properties file does not stop the AU;
            // the prior version value is kept.
        }

        // Setting auImageName required auImageVersion to have been set
        auImageName =  buildImageName( auImageVersion );

        // Goes through ServiceManager's communication manager rather than the weak reference held
        // here.
        logger.info(String.format(
                "Acquisition Unit: %s",
                ServiceManager
                        .getInstance()
                        .getCommunicationManager()
                        .getAcquisitionUuid()));
        logger.info(String.format(
                "image: %s",
                auImageName));
        logger.info(String.format(
                "logical home: %s",
                logPath));
        logger.info(String.format(
                "absolute home: %s",
                absPath));
        logger.info(String.format(
                "JRE: %s %s",
                JVM_VENDOR,
                JVM_VERSION));
        logger.info(String.format(
                "JRE home: %s",
                jrePath));

    }


    /**
     * Returns the real path with links resolved, or the input unchanged if it cannot be resolved,
     * for example when the path does not exist.
     */
    private Path absPathOrDefault(Path logicalPath)
    {
        try
        {
            return logicalPath.toRealPath();
        }
        catch (IOException ioe)
        {
            // Fall back to the logical path
            logger.error("Failed to discover absolute"
                    +" path of: "+logicalPath
                    +": "+ioe.getMessage());
            return logicalPath;
        }
    }


    /**
     * Formats as "<platform> <version>"; with PLATFORM "linux" and version "2.0" the result is
     * "linux 2.0".
     */
    private static String buildImageName(String auVersion)
    {
        return String.format("%s %s",
                PLATFORM,
                auVersion);
    }


    /**
     * Both the install home and the log directory must each have at least GB_BYTES usable; 1024 *
     * 1024 * 1024 = 1073741824 bytes, which still fits in an int before widening to long.
     */
    private boolean checkIfEnoughSpaceForUpgrade()
    {
        long ociHomeFreeSpace = new File(OCI_HOME).getUsableSpace();
        long auLogsFreeSpace = new File(SystemUtil.getAuLogDir()).getUsableSpace();
        logger.info(String.format(
                "OCI_HOME (%s) has %d bytes of usable free space",
                OCI_HOME, ociHomeFreeSpace));
        logger.info(String.format(
                "AU logs (%s) has %d bytes of usable free space",
                SystemUtil.getAuLogDir(), auLogsFreeSpace));

        // Either location below one GiB blocks the upgrade, for example 2 GiB in the home but 500
        // MiB for logs returns false.
        return ociHomeFreeSpace >= GB_BYTES && auLogsFreeSpace >= GB_BYTES;
    }


    /**
     * Deletes every image directory under OCI_HOME/au whose name differs from auImageVersion, but
     * only when more than one exists. With directories 1.0 and 1.1 and a current version of 1.1,
     * only 1.0 is removed. An IO failure stops the loop and is logged as a warning.
     */
    private void cleanupOlderAUImages()
    {
        Path auHome = Paths.get(OCI_HOME, "au");
        try
        {
            File[] auImages = (auHome.toFile().listFiles(File::isDirectory));
            // listFiles returns null if the au directory is absent or unreadable; a single
            // directory is left alone whatever its name.
            if (auImages != null && auImages.length > 1)
            {
                // More than a single AU image exists.
                for (File file : auImages)
                {

                    String filePath = file.toPath().getFileName().toString();
                    logger.debug("Image name on file system: "+filePath);
                    logger.debug("AU image version: "+auImageVersion);
                    // Directory names are compared directly with the version string, so this
                    // relies on images being stored in folders named by version, as
                    // reDeployAuIfNeeded does.
                    if (!filePath.equals(auImageVersion))
                    {
                        FileUtils.deleteDirectory(file);
                        logger.info("Cleaned up older AU image: "
                                +file.getAbsolutePath());
                    }
                }
            }
        }
        catch (IOException ex)
        {
            logger.warn("Exception while cleaning up older AU images: "
                    +ex.getMessage(),
                    ex);
        }
    }


    /**
     * Asks the server which image is assigned to this tenant, unit and platform, then hands the
     * version and image URI to reDeployAuIfNeeded. Returns true only when an upgrade completed and
     * a restart was requested; every failure, including runtime errors, is logged and returns
     * false.
     */
    public boolean checkAndUpdateAuImage()
    {
        CloseableHttpResponse closeableHttpResponse = null;
        try
        {
            String tenantUuid = ServiceManager.getInstance()
                    .getCommunicationManager().getTenantId();
            String auUuid = ServiceManager.getInstance()
                    .getCommunicationManager().getAcquisitionUuid();

            // /rest/v1/au/config/<tenant id>/<AU id>/<OS>
            String adminImageConfUri = URI.create(
                    String.format("/rest/v1/au/config/%s/%s/%s",
                            tenantUuid,
                            auUuid,
                            PLATFORM)).toASCIIString();
            // Unlike openFileInDeployDir there is no null check here; a collected communication
            // manager surfaces as a NullPointerException caught below.
            closeableHttpResponse = communicationManager.get().executeHttpGet(
                    adminImageConfUri, Collections.emptyMap());

            Utilities.isHttpResponseSuccessful(adminImageConfUri,
                    closeableHttpResponse);

            InputStream responseStream = Utilities.extractResponseStream(closeableHttpResponse);

            JSONObject adminImgConfJson =
                    (JSONObject) Utilities.getJsonObject(responseStream);

            JSONObject adminImgJson =
                    (JSONObject) adminImgConfJson.get("image");

            // Concatenating with an empty string turns a missing JSON value into the text "null"
            // rather than throwing.
            String adminImgVer = adminImgJson.get("version") + "";
            String imageUri    = adminImgJson.get("self") +"";

            // The response is closed in the finally block after this returns, so
            // reDeployAuIfNeeded gets plain strings and does not depend on the open stream.
            return reDeployAuIfNeeded(adminImgVer, imageUri);
        }
        catch (Throwable t) {
            logger.warn("Failed to check and update Acquisition"
                    +" Image version: "
                    +t.getMessage(),
                    t);
            // Returning false lets AuImageUpdateTask clear the upgrade flag so the next poll can
            // retry.
            return false;
        }
        finally
        {
            IOUtils.closeQuietly(closeableHttpResponse);
        }
    }


    /**
     * Installs the assigned image when its version differs from the running one. Steps run in
     * order: space check, restart check, mark upgrade in progress, download to
     * OCI_HOME/au/<version>, verify, extract, delete the zip, run the upgrade script, relink
     * ACQ_HOME and restart. Any failing step returns false, leaving the current link untouched.
     */
    private boolean reDeployAuIfNeeded(String adminImageVer, String adminImageUri) {
        logger.info("Current Acquisition Unit image version: "+auImageVersion
                +" And the assigned Acquisition Unit image version: "+adminImageVer);

        // Besides an equal version, the assigned version "8.0.0" is also treated as needing no
        // update.
        if (!auImageVersion.equals(adminImageVer) &&
                !"8.0.0".equals(adminImageVer))
        {
            // Checked before the upgrade flag is set, so a lack of space never leaves the flag
            // held.
            if (!checkIfEnoughSpaceForUpgrade())
            {
                logger.warn("Not enough space left on device to perform an AU upgrade. Skipping...");
                return false;
            }
            logger.info("Acquisition Unit image update required...");
            // An ongoing restart takes priority; the image is not touched and the next poll tries
            // again.
            if (ServiceManager.getInstance().isRestartAuInProgress())
            {
                logger.info("Restart is in progress, ignoring image update.");
                return false;
            }
            // From here on each false return relies on the caller, AuImageUpdateTask, to clear
            // this flag.
            ServiceManager.getInstance().setUpgradeInProgress();

            DeployUtils.logSystemInfo();

            // The zip is fetched from the image's own URI with "/zip" appended.
            String imageZipUri = String.
                    format("%s/zip",
                            adminImageUri);

            logger.info("Downloading Acquisition Unit Image version: "
                    +adminImageVer);

            Path deployPath;
            File deployFile;
            File auImageZip;
            try (CloseableHttpResponse closeableHttpResponse =
                    communicationManager.get()
                    .executeHttpGet(imageZipUri, Collections.emptyMap()))
            {
                // Each version gets its own folder, e.g. version 2.0 goes to OCI_HOME/au/2.0 and
                // its zip to OCI_HOME/au/2.0/au_image_2.0.zip.
                deployPath = Paths.get(OCI_HOME, "au", adminImageVer);
                deployFile = deployPath.toFile();

                auImageZip=
                        Paths.get(
                                deployFile.getAbsolutePath(),
                                String.format("au_image_%s.zip",
                                        adminImageVer))
                        .toFile();

                Utilities.isHttpResponseSuccessful(imageZipUri,
                        closeableHttpResponse);

                InputStream responseStream = Utilities.extractResponseStream(closeableHttpResponse);

                // Any earlier partial download of the same version is removed so the folder starts
                // empty before the zip is written into it.
                FileUtils.deleteQuietly(deployFile);
                FileUtils.forceMkdir(deployFile);
                logger.info("Saving Acquisition Unit image file as: "
                        +auImageZip);
                FileUtils.copyInputStreamToFile(
                        responseStream,
                        auImageZip);
            }
            catch (Throwable e)
            {
                String errorMessage = String.
                        format("Failed to download Acquisition Unit"
                                +" image '%s', caught: %s",
                                adminImageVer,
                                e.getMessage());
                logger.error(errorMessage,
                        e);
                // A download failure returns before verification or extraction, so nothing in
                // ACQ_HOME has changed.
                return false;
            }

            // Jar signature verification only applies on Linux; if it succeeds,
            // the manifest check below is skipped.
            boolean isJarsignerVerified = false;

            try
            {
                isJarsignerVerified = SystemUtil.isLinux() &&
                        SecurityUtils.verifyJar(auImageZip);
            }
            catch(Exception e)
            {
                logger.error("AU image verification resulted in an exception."
                        +e.getMessage(),
                        e);
            }

            // Extraction happens into the same folder that holds the zip; Windows extracts two
            // levels higher, as extractAuImage shows.
            if(!extractAuImage(auImageZip,
                    deployFile))
            {
                return false;
            }

            try
            {
                // The zip is removed before manifest verification; otherwise it would count as an
                // unexpected file in verifyImage.
                FileUtils.forceDelete(auImageZip);
            }
            catch(Exception e)
            {
                // ignored
            }

            // Verify AU image files before executing cloudinsights-setup-upgrade-env.{sh,cmd}
            // Skip if already verified by SecurityUtils.verifyJar for Linux
            if(SystemUtil.isLinux() &&
                    !isJarsignerVerified &&
                    !verifyImage(deployFile))
            {
                return false;
            }

            // The script runs only after verification has passed or been skipped, and a failing
            // script stops the upgrade before the link is changed.
            if (!executeAuUpgradeScript(deployFile))
            {
                return false;
            }

            try {
                //create sym link to the new au directory with the acq name in it
                Path acqLinkPath = Paths.get(ACQ_HOME);
                File acqLinkFile = acqLinkPath.toFile();

                logger.info(String.format(
                        "Linking %s to %s",
                        acqLinkFile,
                        deployFile));

                // ACQ_HOME must be a link or an empty entry for this delete to succeed; the new
                // link then points at the freshly extracted version folder.
                Files.delete(acqLinkPath);
                Files.createSymbolicLink(acqLinkPath, deployPath);
                logger.info("acquisition unit image linked to: "+deployPath);
                // On non-Windows systems the home property is pointed at the canonical folder of
                // the version that was running before the switch, which is what the following
                // restart log line reports.
                if (!SystemUtil.isWindows())
                {
                    Path currentAuDir = Paths.get(OCI_HOME, "au", auImageVersion);
                    // Point seldania.home at the canonical path of the currently running AU image.
                    System.setProperty("seldania.home", currentAuDir.toFile().getCanonicalPath());
                }
                logger.info("Restarting from " + System.getProperty("seldania.home"));
                // Returning true after requesting the restart tells the poller not to clear the
                // upgrade flag.
                ServiceManager.getInstance().restartAU(true);
                return true;
            } catch (IOException ioe) {
                logger.error("Failed to create acq symlink: "
                        +ioe.getMessage(),
                        ioe);
                return false;
            }
        }
        else  {
            // Returning false makes the poller clear the upgrade flag, which this path never set.
            logger.debug("no Acquisition Unit image update required");
            return false;
        }
    }


    /**
     * Executes the AU upgrade script as a separate process.
     *
     * @param incomingAuImagePath the incoming AU image location.
     *
     * @return {@code true} if the script was executed successfully. {@code false} otherwise.
     */
    private boolean executeAuUpgradeScript(final File incomingAuImagePath)
    {
        // Expects the script at <image>/scripts/SCRIPT_NAME and runs it with that scripts folder
        // as working directory, waiting at most UPDATE_SCRIPT_TIMEOUT seconds.
        logger.info("Running an upgrade script of Incoming AU image.");

        File scriptFile =
                new File(incomingAuImagePath + "/scripts/" + SCRIPT_NAME);

        if (!scriptFile.exists())
        {
            String errorMessage =
                    "Aborting AU Upgrade: Incoming AU image does not contain an upgrade script.";
            logger.error(errorMessage);
            return false;
        }

        ProcessBuilder pb;

        // On Windows the image folder is passed as a quoted ACQ_HOME=<path> argument; on other
        // systems the script gets no arguments and relies on its working directory.
        if (SCRIPT_NAME.endsWith(".cmd"))
        {
            // On Windows the incoming image directory is passed to the script as an argument
            pb = new ProcessBuilder(
                "cmd",
                "/c",
                SCRIPT_NAME,
                "\"ACQ_HOME=" + incomingAuImagePath.toString() + "\""
                );
        }
        else
        {
            // The script name is relative, which works only because the working directory is set
            // to the scripts folder below.
            pb = new ProcessBuilder("/bin/bash", SCRIPT_NAME);
        }

        try
        {
            logger.info("Executing upgrade script: " + scriptFile.getCanonicalPath());
            pb.directory(scriptFile.getParentFile());

            // Merge stderr into stdout so the whole script output can be logged
            pb.redirectErrorStream(true);

            Process proc = pb.start();

            // waitFor returns false when 30 seconds pass without the process exiting; that case is
            // logged and falls through to the final false.
            if (proc.waitFor(UPDATE_SCRIPT_TIMEOUT, TimeUnit.SECONDS))
            {
                int status = proc.exitValue();

                if (status != 0)
                {
                    // Stdout already contains stderr because the streams were merged, so the error
                    // log shows the full script output.
                    String stdout = IOUtils.toString(proc.getInputStream(), StandardCharsets.UTF_8);
                    String errorMessage = "Aborting AU Upgrade: The AU upgrade script execution failed. \n" +
                                    "Status code: " +
                                    status +
                                    "\nStdout: " +
                                    stdout;
                    logger.error(errorMessage);
                    return false;
                }

                // Log the script output if the script executes successfully
                BufferedReader read = new BufferedReader(new InputStreamReader(proc.getInputStream()));

                // ready() is true only while buffered output remains, so this logs what the exited
                // process left in the pipe and stops at its end.
                while(read.ready()) {
                    logger.info(read.readLine());
                }

                return true;
            }
            else
            {
                String errorMessage =
                        "Aborting AU Upgrade: The AU upgrade script execution timed out.";
                logger.error(errorMessage);
            }
        }
        catch (InterruptedException ie)
        {
            String errorMessage =
                    "Aborting AU Upgrade: The AU upgrade script execution was interrupted. \n" + ie.getMessage();
            logger.error(errorMessage);
        }
        catch (IOException ioe)
        {
            String errorMessage = "Aborting AU Upgrade: The AU upgrade script execution failed due to an IO Exception. \n" + ioe.getMessage();
            logger.error(errorMessage);
        }

        // Reached after a timeout, an interrupt or an IO failure.
        return false;
    }


    /**
     * Picks the extraction folder by platform: on Windows two levels above the version folder,
     * i.e. the directory holding the au folder for an image in OCI_HOME/au/<version>; on Linux the
     * version folder itself. Any other platform returns false without extracting.
     */
    private boolean extractAuImage(
            File imageZip,
            File imageDir)
    {
        String imageFileName = imageZip.getName();
        logger.info("Extracting: " + imageFileName);

        if (SystemUtil.isWindows())
        {
            // Replaces the local parameter only; the caller's deployFile still points at the
            // version folder used afterwards for verification and the script.
            imageDir = imageDir.getParentFile().getParentFile();

            return unzipAuImage(
                    imageZip,
                    imageDir);
        }
        else if (SystemUtil.isLinux())
        {
            return unzipAuImage(
                    imageZip,
                    imageDir);

        }
        // Platforms that are neither Windows nor Linux cannot upgrade this way.
        return false;
    }


    /**
     * Use Apache commons compress library to extract the acquisition image zip file
     *
     * @param imageZip the image zip file
     * @param imageDir the directory to extract into
     * @return true if the extracting archive was successful else false is returned
     */
    private boolean unzipAuImage(
            File imageZip,
            File imageDir)
    {
        // Extracts every entry under imageDir, recreating Unix symlinks as links and, on Linux,
        // applying each file's stored permission bits. Each entry name is checked by
        // resolveEntryFile first, so one bad entry fails the whole extraction. Returns false on
        // any IO error; files already written stay on disk.
        ZipFile zipFile = null;
        try
        {
            zipFile = new ZipFile(imageZip);

            // Physical order is the order entries are stored in the archive, which for typical
            // archives writes a directory before its contents.
            Enumeration<ZipArchiveEntry> zipEntries =
                    zipFile.getEntriesInPhysicalOrder();

            while (zipEntries.hasMoreElements())
            {
                ZipArchiveEntry zipEntry = zipEntries.nextElement();
                // return value intentionally unused
                @SuppressWarnings("unused") String unixSymlink = zipFile.getUnixSymlink(zipEntry);
                // Runs before the Windows skip check, so even skipped entries must resolve inside
                // imageDir.
                File localFile = resolveEntryFile(imageDir, zipEntry.getName());
                logger.debug("zipentry:"+zipEntry.getName());

                // On Windows entries under conf/vault are not extracted, leaving any existing
                // files there as they are.
                if (zipEntry.getName().startsWith("conf/vault") &&
                        SystemUtil.isWindows())
                {
                    continue;
                }

                // Symlinks are checked first because a link entry may also report as a regular
                // file; the stored target text is used as the link target unchanged.
                if (zipEntry.isUnixSymlink())
                {
                    String linkTarget = zipFile.getUnixSymlink(zipEntry);
                    Files.createSymbolicLink(localFile.toPath(), Paths.get(linkTarget));
                }
                else if (!zipEntry.isDirectory())
                {
                    InputStream entryInputStream = zipFile.getInputStream(zipEntry);
                    FileUtils.copyInputStreamToFile(
                            entryInputStream,
                            localFile);
                    // A mode of zero yields an empty set, in which case the default permissions
                    // from file creation are kept.
                    if (SystemUtil.isLinux())
                    {
                        Set<PosixFilePermission> permissions =
                                DeployUtils.getPosixPermissionsAsSet(zipEntry.getUnixMode());
                        if (!permissions.isEmpty())
                        {
                            Files.setPosixFilePermissions(localFile.toPath(), permissions);
                        }
                    }
                }
                else
                {
                    // Parent folders of files are also created by copyInputStreamToFile, so this
                    // branch matters mainly for empty directories.
                    localFile.mkdir();
                }
            }
        }
        catch (IOException e)
        {
            logger.error("Failed to extract '" + imageZip.getName() +
                            "', caught: " + e.getMessage(),
                            e);
            return false;
        }
        finally
        {
            org.apache.commons.compress.archivers.zip.ZipFile.closeQuietly(zipFile);
        }
        logger.info("Extracted: " + imageZip.getName());
        return true;
    }


    /**
     * Maps an archive entry name to a file under imageDir and throws unless its canonical path
     * stays inside imageDir's canonical path. For imageDir /opt/au/2.0, "lib/a.jar" resolves to
     * /opt/au/2.0/lib/a.jar and passes, while "../x" resolves to /opt/au/x and throws.
     */
    private static File resolveEntryFile(File imageDir, String entryName)
            throws IOException
    {
        File localFile = new File(imageDir, entryName);
        // Canonical forms on both sides make ".." segments and links in imageDir compare
        // correctly; Path.startsWith compares whole name segments, so /opt/au/2.01 does not count
        // as inside /opt/au/2.0.
        Path basePath = imageDir.getCanonicalFile().toPath();
        Path entryPath = localFile.getCanonicalFile().toPath();
        if (!entryPath.startsWith(basePath))
        {
            throw new IOException("Archive entry '" + entryName
                    + "' is outside of the target directory");
        }
        return localFile;
    }


    /**
     * Periodic job scheduled by doStart that runs one image check per tick. It holds the upgrade
     * flag while a check leads to an install and releases it otherwise; all errors are logged so
     * the schedule keeps running.
     */
    private class AuImageUpdateTask
            implements Runnable
    {
        private final static String NAME = "Acquisition Unit image update task";


        @Override
        public void run()
        {
            try
            {
                // Prevents a second tick from starting an install while one already holds the
                // flag.
                if (ServiceManager.getInstance().isUpgradeInProgress())
                {
                    logger.warn(Thread.currentThread().getName() + " - Upgrade is already in progress. Skip this check.");
                    return;
                }

                // A check that installed no image releases the upgrade, so the next poll checks again.
                if (!checkAndUpdateAuImage())
                {
                    ServiceManager.getInstance().clearUpgradeInProgress();
                }
            }
            catch (Throwable t)
            {
                logger.error(getServiceName()
                        + " - Failed to check configured Acquisition Unit image",
                        t);
            }
        }
    }


    /**
     * Deploys the datasource specified by the dataSourceTypeId if it hasn't
     * been done already.  The jar and the xml are both checked and deployed
     * if either one is updated.
     *
     * @param dataSourceTypeId a datasource id
     * @throws FrameworkException if fails.
     */
    public void deployDatasources(long dataSourceTypeId)
            throws FrameworkException
    {
        // Ensures a data source type is deployed: returns at once if registered, else syncs each
        // of its jars with the expected checksum and registers the main jar. The whole operation
        // holds the registry lock, and the lock is reentrant, so the recursive calls for dependent
        // types below are allowed.
        synchronized (deployedDataSources)
        {
            // An already registered type is not rechecked for newer jars; unDeployDataSource must
            // run first to force a refresh.
            if (deployedDataSources.containsKey(dataSourceTypeId))
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("data source type " + dataSourceTypeId
                            + " is already deployed");
                }

                return;
            }

            // type 92 depends on types 43 and 80
            if (dataSourceTypeId == 92L)
            {
                deployDatasources(43L);
                deployDatasources(80L);
            }

            // 'deploymentInfoList' holds one or more entries
            List<DataSourceDeploymentInfo> deploymentInfoList =
                    DeployUtils.retrieveDatasourceDeploymentFromServiceCollector(dataSourceTypeId);

            // The first entry is the fallback main jar; a later entry flagged as main replaces it,
            // and with several flagged the last one wins.
            DataSourceDeploymentInfo mainDatasourceJarDeploymentInfo =
                    deploymentInfoList.get(0);

            for (DataSourceDeploymentInfo deploymentInfo : deploymentInfoList)
            {
                // Version maps are filled for every entry before any download, so getJarVersion
                // reports the expected version even if a later download fails.
                jarVersionMap.put(deploymentInfo.getJarName(), deploymentInfo.getVersion());
                if (deploymentInfo.isMainJar())
                {
                    dsIdToMainJarVersionMap.put(dataSourceTypeId, deploymentInfo.getVersion());
                    mainDatasourceJarDeploymentInfo = deploymentInfo;
                }
                logger.info("xml checksum is "
                        + deploymentInfo.getXmlFileChecksum()
                        + " and jar checksum is "
                        + deploymentInfo.getChecksum()
                        + " for jar " + deploymentInfo.getJarName()
                        + " version " + deploymentInfo.getVersion());

                // Jars whose local copy already matches are not downloaded again.
                if (isJarRedeploymentRequired(deploymentInfo))
                {
                    try
                    {
                        //
                        // need to download the new/updated jar
                        //
                        URL downloadJarUrl = createDownloadUrl(deploymentInfo.getJarName());
                        // The callback receives the freshly downloaded file and returns an
                        // exception when it still fails the checksum comparison, or null when it
                        // matches.
                        DeployUtils.saveFileToLocal(downloadJarUrl, downloadedFile -> {
                            // Ensure the downloaded file matches the expected checksum
                            return isJarRedeploymentRequired(deploymentInfo, downloadedFile)
                            ? new FrameworkException("Jar file redeployment still required after new file downloaded.")
                            : null;
                        });
                    }
                    catch (IOException e)
                    {
                        throw new FrameworkException("Failed to download jar file " + deploymentInfo.getJarName(), e);
                    }
                }
            }

            // Only the main jar is registered; the other jars are just placed in
            // DATASOURCE_JARS_DIR.
            deployDataSourceJar(mainDatasourceJarDeploymentInfo);
        }
    }


    /**
     * Closes the type's class loader and removes it from the registry; an unknown type is ignored.
     * The version maps keep their entries.
     */
    public void unDeployDataSource(long dataSourceTypeId)
    {
        synchronized (deployedDataSources)
        {
            if (deployedDataSources.containsKey(dataSourceTypeId))
            {
                DataSourceMetaData dataSourceMetaData =
                        deployedDataSources.get(dataSourceTypeId);

                // Closed before removal, while the lock still prevents another thread from
                // fetching this metadata.
                dataSourceMetaData.closeClassLoader();
                
                logger.info("remove datasource deployment for " + dataSourceTypeId);

                deployedDataSources.remove(dataSourceTypeId);
            }
        }
    }


    /**
     * Downloads rootloader.properties, makes each listed jar available locally, logs its manifest
     * version and builds rootLoader with ServiceManager's loader as parent. Any failure, including
     * a malformed URL or unreadable manifest, is wrapped in a FrameworkException that aborts
     * start.
     */
    private void createRootLoaderFromServiceCollector()
            throws FrameworkException
    {
        try
        {
            //
            // get the rootloader.properties file
            //
            URL downloadFileUrl = createDownloadUrl(ROOT_LOADER_PROPERTIES);
            File localRootloaderFile = DeployUtils.saveFileToLocal(downloadFileUrl, null);
            // rootJars is assigned before the loader is built, so after a later failure it can
            // hold the new list while rootLoader does not.
            rootJars = parseRootLoaderProperties(new FileInputStream(localRootloaderFile));

            URL[] urls = new URL[rootJars.size()];
            File classloaderFile = null;
            int j = 0;

            for (String jarName : rootJars)
            {
                // The returned file's URL fills the slot at the same index as the jar's position
                // in rootJars.
                classloaderFile = DeployUtils.createOrGetJarURL(jarName);
                urls[j] = classloaderFile.toURI().toURL();
                String version = (new CustomManifestInfo(classloaderFile, jarName)).getVersionString();
                logger.info("Root jar loaded: " + version);
                j++;
            }

            // Classes are looked up in the parent first, then in the root jars in their listed
            // order.
            rootLoader = new URLClassLoader(urls,
                    ServiceManager.getInstance().getClass()
                    .getClassLoader());
        }
        catch (Exception e)
        {
            throw new FrameworkException(
                    "Failed to load root JARs\n!" + e.getMessage(), e);
        }
    }


    /**
     * Appends the file name to the codebase property and the collector download path; the name is
     * not encoded, so it must already be valid in a URL.
     */
    private URL createDownloadUrl(String fileName) throws MalformedURLException
    {
        return  new URL(System.getProperty("codebase") + "/rest/v1/collector/patch/download/" + fileName);
    }


    /**
     * Returns the version recorded by the latest deployDatasources call that listed this jar, or
     * null if none did.
     */
    public String getJarVersion(String jarName)
    {
        return jarVersionMap.get(jarName);
    }


    /**
     * Null until a main jar has been seen for that type.
     */
    public String getMainJarVersionForDsType(Long dsTypeId)
    {
        return dsIdToMainJarVersionMap.get(dsTypeId);
    }


    /**
     * Checks an extracted image against its manifest.txt: first the manifest's signature through
     * SigningUtils, then each file's size and MD5 against its manifest line. Files not listed
     * count as added or modified, listed files not found count as removed; any such finding or
     * exception returns false.
     */
    private static boolean verifyImage(File deployDir)
    {
        logger.info("Verifying Acquisition Unit image: "+deployDir);
        try
        {
            // The signature check runs before the manifest is read, so an unsigned or altered
            // manifest is rejected without comparing files.
            if(!SigningUtils.isValidAuImageManifest(deployDir))
            {
                logger.error("Invalid Acquisition Unit image manifest.");
                return false;
            }
            logger.info("Acquisition Unit image manifest is valid.");
        }
        catch(Exception e)
        {
            logger.error("Failed to validate Acquisition Unit"
                    +" image manifest signature: "
                    +e.getMessage(),
                    e);
            return false;
        }

        // Relative paths computed against this are the keys matched to manifest entries.
        final Path deployPath = deployDir.toPath();
        final File manifestFile = new File(deployDir,
                "manifest.txt");
        final Map<String, ImageManifestEntry> manifestEntries = new HashMap<>();
        final Set<String> conflicts = new HashSet<>();

        try (BufferedReader br =
            new BufferedReader(new FileReader(manifestFile)))
        {
            String line;

            while ((line = br.readLine()) != null)
            {
                // Each line must hold whitespace-separated path, size and hash; a line with fewer
                // tokens or a non-numeric size throws and fails the whole verification.
                String[] tokens = StringUtils.split(line);

                ImageManifestEntry manifestEntry =
                        new ImageManifestEntry(tokens[0],
                                Long.parseLong(tokens[1]),
                                tokens[2]);

                // A repeated path keeps only its last line.
                manifestEntries.put(manifestEntry.path,
                        manifestEntry);
            }

            // Entries are removed from manifestEntries as files are visited, so what remains
            // afterwards are files listed but absent.
            Files.walkFileTree(
                    deployDir.toPath(),
                    new SimpleFileVisitor<Path>() {

                        @Override
                        public FileVisitResult visitFile(Path file,
                                BasicFileAttributes attrs) throws IOException
                        {
                            boolean isSymLink = Files.isSymbolicLink(file);
                            // Real directories are skipped; a link to a directory is not followed
                            // and is checked as a link.
                            if (!isSymLink && Files.isDirectory(file))
                            {
                                return super.visitFile(file, attrs);
                            }

                            String fileName = file.toFile().getName();

                            // The signature and manifest files are not listed in the manifest, so
                            // they are skipped by name in any folder.
                            if (StringUtils.equals(
                                    "signature.txt",
                                    fileName) ||
                                    StringUtils.equals(
                                            "manifest.txt",
                                            fileName))
                            {
                                return super.visitFile(file, attrs);
                            }

                            // The relative path uses the platform separator, so manifest paths
                            // must use the same one; this check runs only on Linux.
                            Path relPath = deployPath.relativize(file); /* absolute -> relative */
                            String relFileName = relPath.toString();

                            ImageManifestEntry manifestEntry =
                                    manifestEntries.remove(relFileName);
                            if (manifestEntry == null)
                            {
                                logger.error("Unexpected file: "
                                        +relFileName);
                                conflicts.add(relFileName);
                                return super.visitFile(file, attrs);
                            }

                            Long imageFileSize;
                            String imageFileHash;

                            // A link is checked by its target text, not the file it points to: a
                            // link to "lib" has size 3 and the MD5 of "lib".
                            if (isSymLink)
                            {
                                String target =
                                        Files.readSymbolicLink(file).toString();
                                imageFileSize = (long) target.length();
                                imageFileHash = DigestUtils.md5Hex(target);
                            }
                            else
                            {
                                imageFileSize = Files.size(file);

                                try (InputStream is = Files.newInputStream(file))
                                {
                                    imageFileHash = DigestUtils.md5Hex(is);
                                }
                            }

                            // The size comparison uses Long.equals on boxed values, which compares
                            // numeric value.
                            if(!manifestEntry.size.equals(imageFileSize)
                                    || !StringUtils.equals(
                                            manifestEntry.hash,
                                            imageFileHash))
                            {
                                logger.error("File conflicts with manifest: "
                                        +relFileName);
                                conflicts.add(relFileName);
                            }

                            return super.visitFile(file, attrs);
                        }
                    });

            // The error count adds both kinds of mismatch, e.g. two changed files and one missing
            // file report 3 errors.
            if(!conflicts.isEmpty() || !manifestEntries.isEmpty())
            {
                long errorCount = conflicts.size() +
                        manifestEntries.size();
                logger.error(
                        String.format(
                                "Acquisition Unit image is invalid, %d errors detected.",
                                errorCount));

                for(String conflictFile : conflicts)
                {
                    logger.error(
                            String.format(
                                    "'%s' added or modified",
                                    conflictFile));
                }
                for(String missingFile : manifestEntries.keySet())
                {
                    logger.error(
                            String.format(
                                    "'%s' removed",
                                    missingFile));
                }
                return false;
            }
            else
            {
                logger.info("Acquisition Unit image is valid.");
                return true;
            }
        }
        catch(Exception e)
        {
            logger.error("Failed to validate Acquisition"
                    +" Unit image against"
                    +" manifest: "
                    +e.getMessage(),
                    e);
            return false;
        }
    }

    /**
     * One parsed manifest line: relative path, expected size in bytes and expected MD5 hex string.
     */
    private static final class ImageManifestEntry
    {
        private final String path;
        private final Long size;
        private final String hash;

        public ImageManifestEntry(String path, Long size, String hash)
        {
            this.path = path;
            this.size = size;
            this.hash = hash;
        }
    }

    /**
     * To check if jar redeployment required.
     * The jar named by {@code deploymentInfo} in {@code DATASOURCE_JARS_DIR} is checked
     * against the checksum of {@code deploymentInfo}.
     * In case of main jar only checksum included into the jar {@link CustomManifestInfo#getChecksum()} is compared.
     *
     * @param deploymentInfo specifies the file to compare.
     * @return true if jar redeploment required.
     */
    private boolean isJarRedeploymentRequired(DataSourceDeploymentInfo deploymentInfo)
    {
        // Holds the directory lock so the check does not overlap deployDataSourceJar reading the
        // same jar.
        synchronized (DATASOURCE_JARS_DIR)
        {
            File localFile = new File(DATASOURCE_JARS_DIR, deploymentInfo.getJarName());

            return isJarRedeploymentRequired(deploymentInfo, localFile);
        }
    }

    /**
     * To check if jar redeployment required for specified file.
     * The checksum of the file is calculated and compared with the checksum of {@code deploymentInfo}.
     * In case of main jar only checksum included into the jar {@link CustomManifestInfo#getChecksum()} is compared.
     *
     * @param deploymentInfo jar deployment info.
     * @param comparedTo file to compare.
     * @return true if jar redeploment required.
     */
    private boolean isJarRedeploymentRequired(DataSourceDeploymentInfo deploymentInfo, File comparedTo)
    {
        // A missing, non-regular or unreadable file always requires a download.
        if (!comparedTo.exists() || !comparedTo.isFile() || !comparedTo.canRead())
        {
            return true;
        }

        String checkSum;
        // For the main jar the checksum stored in its own manifest is compared, not a hash of the
        // file bytes; an unreadable manifest counts as corrupted and forces a download.
        if (deploymentInfo.isMainJar())
        {
            try
            {
                checkSum = new CustomManifestInfo(comparedTo,
                        deploymentInfo.getJarName()).getChecksum();
            }
            catch (FrameworkException e)
            {
                // assume main jar corrupted.
                return true;
            }
        }
        else
        {
            try
            {
                // Other jars are hashed as whole files with MD5.
                checkSum = DeployUtils.calculateMd5sumFromFile(comparedTo);
            }
            catch (FrameworkException e)
            {
                logger.error("Failed to calculate checksum of jar file " +
                            comparedTo.getName() + ". Error:  " + e.getMessage(), e);
                return true;
            }
        }

        // StringUtils.equals is null-safe: a null expected checksum matches only a null computed
        // one.
        return !StringUtils.equals(checkSum, deploymentInfo.getChecksum());
    }

    /**
     * Check if rootloader.properties file has been changed.
     *
     * @return true if rootloader.properties has been changed.
     */
    public synchronized boolean isRootLoaderChanged()
    {
        // Downloads a fresh rootloader.properties, compares its jar list with the one in use and
        // deletes the download afterwards. The comparison ignores order: [a, b] against [b, a] is
        // unchanged, while a different size or any new name is a change. Any download or parse
        // failure also reports a change.
        File tmpRootloaderFile = null;
        try
        {
            //
            // download the new rootloader.properties file
            //
            URL downloadFileUrl = createDownloadUrl(ROOT_LOADER_PROPERTIES);
            // Uses the three-argument download form, unlike createRootLoaderFromServiceCollector,
            // and deletes the result in the finally block.
            tmpRootloaderFile = DeployUtils.saveFileToLocal(downloadFileUrl, null, null);
            List<String> tmpRootJars = parseRootLoaderProperties(new FileInputStream(tmpRootloaderFile));

            // containsAll only checks one direction, so the size test is what catches extra names
            // in either list.
            if ((rootJars.size() != tmpRootJars.size()) || !rootJars.containsAll(tmpRootJars))
            {
                return true;
            }

        }
        catch (Exception e)
        {
            logger.error("Failed to download or process rootloader.property file \n!"
                    + e.getMessage(), e);
            return true;
        }
        finally
        {
            // Runs on every path, including early return and failure; if deletion fails the file
            // is scheduled for deletion at JVM exit.
            if  (tmpRootloaderFile != null && tmpRootloaderFile.exists())
            {
                try
                {
                    FileUtils.forceDelete(tmpRootloaderFile);
                }
                catch (IOException e)
                {
                    tmpRootloaderFile.deleteOnExit();
                    logger.error("Failed to delete file " + tmpRootloaderFile.getName() + ": " + e.getMessage(), e);
                }
            }
        }

        return false;
    }

    /**
     * Hourly job scheduled by doStart with no initial delay, so system info is logged once at
     * start and then every hour.
     */
    private class LogSystemInfoTask implements Runnable
    {
        private final static String NAME = "Log System Info task";

        @Override
        public void run()
        {
            DeployUtils.logSystemInfo();
        }
    }
}
