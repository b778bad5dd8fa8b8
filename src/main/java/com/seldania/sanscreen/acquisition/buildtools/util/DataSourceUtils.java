/*
 * Builds and caches a map from data source type id to DsInfo by scanning the source tree. It
 * locates the collector directory through FileUtils.findParentDirByName, visits each
 * datasources/<name>/conf directory and reads the dataSourceType of every eligible XML deploy
 * descriptor. The lookup methods call initDsInfo first, which loads the map once into a volatile
 * field and hands out only read-only views or copies. Separate helpers read the server version
 * from patch.config and the root-loaded jar list from rootloader.properties. DsInfo rereads its
 * own conf file whenever brands or package jars are asked for.
 */
package com.seldania.sanscreen.acquisition.buildtools.util;

import com.google.common.collect.ImmutableSet;
import com.seldania.sanscreen.acquisition.common.FileUtils;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.DataSourceMetaData;
import com.seldania.sanscreen.acquisition.framework.mgmt.DeployManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.picketbox.util.StringUtil;

/**
 * A bunch of static util methods for dealing with data-source-related jars/files
 *
 */
public class DataSourceUtils {

    private static final Logger logger = Logger.getLogger(DataSourceUtils.class);

    /**
     * Subdirectory of the collector directory whose child directories are the individual data
     * sources.
     */
    public static final String DATA_SOURCES_DIR = "datasources";

    /**
     * Sentinel returned when patch.config cannot be read or has no server.version value.
     */
    public static final String UNKNOWN_OCI_VERSION = "unknown";

    /**
     * Dummy data sources that should be excluded from the list of data sources
     */
    public static final Set<String> EXCLUDED_DATA_SOURCE_NAMES = ImmutableSet.of(
            "process_framework_tester",
            "generic_db_host_resolver");

    /**
     * Map of data source type ID to its data source info.
     * Will be populated on demand.
     */
    private static volatile Map<Long, DsInfo> DS_INFO_MAP = null;

    /**
     * Null until the first call of findOciVersionFromSource and never reset afterwards, so a
     * failed read stays UNKNOWN_OCI_VERSION for the life of the JVM.
     */
    private static volatile String OCI_VERSION_FROM_SOURCE = null;

    private DataSourceUtils() {
        // utility class not to be instantiated
    }

    /**
     * <p>NOTE: will <em>NOT</em> work for packaged collector jars, i.e. if the code is running <em>NOT</em> on source.
     *
     * @return the server version read from the source tree's patch config, or {@link #UNKNOWN_OCI_VERSION}.
     */
    public static String findOciVersionFromSource() {
        // race condition will only result in multiple writes of the same value, so naive double locking is acceptable.
        if (OCI_VERSION_FROM_SOURCE == null) {
            String ociVersionFromSource = UNKNOWN_OCI_VERSION;
            Reader reader = null;
            try {
                File acquisitionDir = FileUtils.getParentDirByName(FileUtils.getWorkingDir(), "collector");
                File patchConfigFile = new File(acquisitionDir,
                        FileUtils.joinPaths("utils", "buildutils", "conf", "patch.config"));
                Properties properties = new Properties();
                reader = FileUtils.openUtf8Reader(patchConfigFile);
                properties.load(reader);

                String version = properties.getProperty("server.version");
                if (StringUtils.isNotEmpty(version)) { // just in case
                    ociVersionFromSource = version;
                }
            } catch (IOException e) {
                // Only IOException is absorbed here; a runtime exception escapes before the cache
                // is written, so the next call tries again.
                logger.warn("Failed to find Cloud Insights version: " + e.getMessage());
            } finally {
                IOUtils.closeQuietly(reader);
            }

            // Written even when the value is the sentinel, so later calls do not reread the file.
            OCI_VERSION_FROM_SOURCE = ociVersionFromSource;
        }

        return OCI_VERSION_FROM_SOURCE;
    }

    /**
     * Returns the list DeployManager builds from resources/rootloader.properties under the
     * collector directory. A missing file throws FileNotFoundException with its absolute path, and
     * a FrameworkException from parsing is rethrown as an IOException carrying the same path.
     */
    public static List<String> getRootLoadedJars() throws IOException {
        File rootLoaderProperties = new File(FileUtils.getParentDirByName("collector"), FileUtils.joinPaths("resources", "rootloader.properties"));
        if (!rootLoaderProperties.isFile()) {
            throw new FileNotFoundException(rootLoaderProperties.getAbsolutePath());
        }

        try (InputStream in = new FileInputStream(rootLoaderProperties)) {
            try {
                return DeployManager.parseRootLoaderProperties(in);
            } catch (FrameworkException e) {
                throw new IOException("Failed to parse file " + rootLoaderProperties.getAbsolutePath(), e);
            }
        }
    }

    /**
     * The long is boxed to the Long key; an id that no scanned conf file declared throws
     * IllegalArgumentException instead of returning null.
     */
    public static DsInfo getDsInfo(long dsType) {
        initDsInfo();
        DsInfo dsInfo = DS_INFO_MAP.get(dsType);
        if (dsInfo == null) {
            throw new IllegalArgumentException("Unknown data source type: " + dsType);
        }
        return dsInfo;
    }

    /**
     * Linear scan over all entries. One data source directory can hold several conf files with a
     * dataSourceType, giving several entries with the same name; the HashMap's iteration order
     * then decides which is returned. A null or empty name throws without loading the map.
     */
    public static DsInfo getDsInfo(String dsName) {
        if (StringUtils.isNotEmpty(dsName)) {
            initDsInfo();
            for (final DsInfo dsInfo : DS_INFO_MAP.values()) {
                if (dsName.equals(dsInfo.name)) {
                    return dsInfo;
                }
            }
        }
        throw new IllegalArgumentException("Unknown data source name: " + dsName);
    }

    public static Collection<DsInfo> getAllDsInfo() {
        initDsInfo();
        // A fresh list in HashMap order; DsInfo compares by type, so callers can sort it.
        return new ArrayList<>(DS_INFO_MAP.values());
    }

    /**
     * Lazy load without locking: threads that see null at the same time may each scan the tree,
     * and the last write wins. The volatile field publishes only a fully built, unmodifiable map.
     * If loading throws, the field stays null and the next call scans again.
     */
    private static void initDsInfo() {
        if (DS_INFO_MAP == null) {
            long t0 = System.currentTimeMillis();
            DS_INFO_MAP = Collections.unmodifiableMap(loadDsInfoMap());
            logger.info("DS_INFO_MAP retrieved in " + DurationFormatUtils.formatDurationHMS(System.currentTimeMillis() - t0));
        }
    }

    private static Map<Long, DsInfo> loadDsInfoMap() {
        final Map<Long, DsInfo> dsInfoMap = new HashMap<>(128);

        File acqDir = FileUtils.findParentDirByName(FileUtils.getWorkingDir(), "collector");
        // With no collector directory the map stays empty, and that empty map is cached like any
        // other.
        if (acqDir != null) {
            File datasourcesDir = new File(acqDir, DATA_SOURCES_DIR);
            for (File dsDir : FileUtils.listFiles(datasourcesDir)) {
                String dsName = dsDir.getName();
                // Excluded names are skipped unless the name equals the included.data.source.name
                // system property, e.g. -Dincluded.data.source.name=process_framework_tester
                // brings that directory back in.
                if (dsDir.isDirectory() && (
                        !EXCLUDED_DATA_SOURCE_NAMES.contains(dsName) || isIncludedDataSourceName(dsName))) {
                    File confDir = new File(dsDir, "conf");
                    if (confDir.isDirectory()) {
                        parseConfDir(confDir, dsInfoMap, dsName);
                    }
                }
            }
        }

        return dsInfoMap;
    }

    private static boolean isIncludedDataSourceName(String dsName) {
        return dsName != null && dsName.equals(System.getProperty("included.data.source.name"));
    }

    private static void parseConfDir(File confDir, Map<Long, DsInfo> dsInfoMap, String dsName) {
        for (File f : FileUtils.listFiles(confDir)) {
            if (isConfFile(f)) {
                parseConfFile(f, dsInfoMap, dsName);
            }
        }
    }

    /**
     * Adds one entry when the descriptor has a dataSourceType child. IOException and
     * FrameworkException are only logged, so an unreadable file is skipped. A duplicate type, or a
     * type that is not numeric, escapes and aborts the whole load.
     */
    private static void parseConfFile(File confFile, Map<Long, DsInfo> dsInfoMap, String dsName) {
        InputStream configIn = null;

        try {
            configIn = new BufferedInputStream(new FileInputStream(confFile));

            Element root = DataSourceMetaData.parseDeployDescriptor(configIn, confFile.getAbsolutePath());

            // important: some conf files may be without a 'dataSourceType' element
            Element dataSourceType = root.getChild("dataSourceType");
            if (dataSourceType != null) {
                // getTextNormalize trims the text, so " 42 " parses as 42; other non-numeric text
                // throws NumberFormatException.
                Long dsId = Long.parseLong(dataSourceType.getTextNormalize());

                if (dsInfoMap.containsKey(dsId)) {
                    throw new IllegalArgumentException("Duplicate data source types defined in conf files "
                            + confFile.getAbsolutePath() + " and "
                            + dsInfoMap.get(dsId).confFile.getAbsolutePath());
                }

                dsInfoMap.put(dsId, new DsInfo(dsId, confFile, dsName));
            }
        } catch (IOException | FrameworkException e) {
            logger.warn("Failed to parse conf file " + confFile.getAbsolutePath() + ": " + e.getMessage());
        } finally {
            IOUtils.closeQuietly(configIn);
        }
    }

    private static boolean isConfFile(File f) {
        // Example: foo.xml is read, while foo_standalone.xml and a directory named bar.xml are
        // not.
        return f != null && f.isFile() && f.getName().endsWith(".xml") && !f.getName().contains("_standalone.xml");
    }

    /**
     * Holds one data source type, its descriptor file and the directory name it was found under;
     * ordering compares the type only.
     */
    public static class DsInfo implements Comparable<DsInfo> {

        public final long type;
        /**
         * The conf file describing the data source
         */
        public final File confFile;
        public final String name;

        public DsInfo(long type, File confFile, String name) {
            this.type = type;
            this.confFile = confFile;
            this.name = name;
        }

        public long getType() {
            return type;
        }

        public File getConfFile() {
            return confFile;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return Long.toString(type) + ", " + name + ", " + confFile.getAbsolutePath();
        }

        @Override
        public int compareTo(DsInfo other) {
            return Long.compare(type, other.type);
        }

        /**
         * Reparses the conf file on each call. getChild returns the first match, so each vendor
         * contributes the brand of its first model element, and empty brands are skipped. Any
         * exception, including one from a descriptor without vendorsModels, is logged and the
         * brands collected so far are returned.
         */
        public Set<String> getBrands() {
            Set<String> brands = new HashSet<>();
            try (InputStream configIn = new BufferedInputStream(new FileInputStream(confFile))) {
                Element root = DataSourceMetaData.parseDeployDescriptor(configIn, confFile.getAbsolutePath());
                Element vendorModels = root.getChild("vendorsModels");
                for (Element vendor : (List<Element>) vendorModels.getChildren("vendor")) {
                    Element model = vendor.getChild("model");
                    String brand = model.getAttributeValue("brand");
                    if (!StringUtil.isNullOrEmpty(brand)) {
                        brands.add(brand);
                    }
                }
            } catch (Exception e) {
                logger.warn("Failed to parse conf file " + confFile.getAbsolutePath() + ": " + e.getMessage());
            }
            return brands;
        }

        /**
         * Reparses the conf file on each call and gathers the name attribute of each packageJar
         * under every package's implementation element. Jars whose main attribute is "true" in any
         * letter case are skipped, and a missing main attribute counts as not main. Errors are
         * logged and the partial set is returned.
         */
        public Set<String> getNonMainPackageJarNames() {
            Set<String> packageJarNames = new HashSet<>();
            try (InputStream configIn = new BufferedInputStream(new FileInputStream(confFile))) {
                Element root = DataSourceMetaData.parseDeployDescriptor(configIn, confFile.getAbsolutePath());
                List<Element> dsPackages = root.getChildren("package");
                for (Element dspPackage : dsPackages) {
                    List<Element> packageJars = dspPackage.getChild("implementation").getChildren("packageJar");
                    for (Element packageJar : packageJars) {
                        if ("true".equalsIgnoreCase(packageJar.getAttributeValue("main"))) {
                            continue;
                        }
                        packageJarNames.add(packageJar.getAttributeValue("name"));
                    }
                }
            } catch (Exception e) {
                logger.warn("Failed to parse conf file " + confFile.getAbsolutePath() + ": " + e.getMessage());
            }
            return packageJarNames;
        }

    }

}
