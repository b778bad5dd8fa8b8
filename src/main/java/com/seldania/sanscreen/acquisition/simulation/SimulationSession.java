/*
 * Turns a SimulationConfig into per-data-source-type output locations and writes each Simulation's
 * result as one record in an Avro container file there. getOutputDir expands $DS_ID and $DS_NAME
 * path segments, the odata diff directory and results file are derived from it, and all three are
 * null when no output directory is configured. save appends to an existing results file or creates
 * one with data source metadata in its header. cleanOutputDir deletes a type's results file and
 * diff files once per session, so calling it before the first save of each type starts a fresh
 * file. The OCI version is fetched lazily and cached.
 */
package com.seldania.sanscreen.acquisition.simulation;

import com.seldania.sanscreen.acquisition.buildtools.util.DataSourceUtils;
import com.seldania.sanscreen.acquisition.common.FileUtils;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResult;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.avro.file.DataFileWriter;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.specific.SpecificDatumWriter;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class SimulationSession {

    private static final Logger logger = Logger.getLogger(SimulationSession.class);

    public static final String ODATA_DIFFS_DIR_NAME = "odata_diffs";

    public static final String DS_TYPE = "$DS_ID";

    public static final String DS_NAME = "$DS_NAME";

    /**
     * Defines the name of the file that will collect simulation results in Avro format.
     */
    public static final String SIMULATION_RESULTS_FILE_NAME = "simulation_results.avro";

    /**
     * Defines the file header "meta" property key for the data source type.
     */
    public static final String DATA_SOURCE_TYPE_KEY = "data.source.type";

    /**
     * Defines the file header "meta" property key for the data source vendor.
     */
    public static final String DATA_SOURCE_VENDOR_KEY = "data.source.vendor";

    /**
     * Defines the file header "meta" property key for the data source model.
     */
    public static final String DATA_SOURCE_MODEL_KEY = "data.source.model";

    private final SimulationConfig config;

    /**
     * Data source types already cleaned in this session; a plain HashSet with no synchronization.
     */
    private final Set<Long> cleanedOutputDirDsTypes = new HashSet<>(64);

    /**
     * Volatile so a cached version is visible across threads; concurrent first calls may each
     * compute it.
     */
    private volatile String ociVersion = null;

    public SimulationSession(SimulationConfig config) {
        super();
        this.config = config;
    }

    /**
     * The skipFailed flag is inverted into simulateFailed, and build still enforces the input
     * directory check.
     */
    @Deprecated
    public SimulationSession(File inputDir, File outputDir, boolean skipFailed) {
        this(SimulationConfig.newBuilder().setInputDir(inputDir).setOutputDir(outputDir).setSimulateFailed(!skipFailed)
                .build());
    }

    public SimulationConfig getConfig() {
        return config;
    }

    /**
     * Example: outputDir /out, path "$DS_NAME/$DS_ID" and type 42 give /out/<name of 42>/42. Only
     * whole segments equal to a placeholder are replaced, so "x$DS_ID" stays as it is. When a
     * segment is replaced, the rejoin drops empty segments, so a leading separator is lost and the
     * path stays relative to outputDir.
     */
    private File getOutputDir(long dataSourceType) {
        File outputDir = config.getOutputDir();
        if (outputDir == null) {
            return null;
        }

        String dataSourcePath = getConfig().getDataSourcePath();
        if (StringUtils.isEmpty(dataSourcePath)) {
            return outputDir;
        }

        if (dataSourcePath.indexOf('$') >= 0) {
            // Process possible variables ($DS_ID, $DS_NAME)
            String[] elements = StringUtils.split(dataSourcePath, File.separatorChar);
            boolean changed = false;
            for (int i = 0; i < elements.length; i++) {
                switch (elements[i]) {
                    case DS_NAME:
                        elements[i] = DataSourceUtils.getDsInfo(dataSourceType).name;
                        changed = true;
                        break;
                    case DS_TYPE:
                        elements[i] = Long.toString(dataSourceType);
                        changed = true;
                        break;
                    default:
                        break;
                }
            }
            if (changed) {
                dataSourcePath = StringUtils.join(elements, File.separatorChar);
            }
        }

        return new File(outputDir, dataSourcePath);
    }

    public File getOdataDiffDir(long dataSourceType) {
        File outputDir = getOutputDir(dataSourceType);
        if (outputDir == null) {
            return null;
        }

        String odataDiffPath = getConfig().getOdataDiffPath();
        if (StringUtils.isEmpty(odataDiffPath)) {
            return outputDir;
        }

        return new File(outputDir, odataDiffPath);
    }

    public File getSimulationResultsFile(long dataSourceType) {
        File outputDir = getOutputDir(dataSourceType);
        if (outputDir == null) {
            return null;
        }
        return new File(outputDir, SIMULATION_RESULTS_FILE_NAME);
    }

    /**
     * A FrameworkException caches "unknown", so the server is not asked again. A null result from
     * the source lookup is not cached, and the next call tries again.
     */
    public String getOciVersion() {
        if (ociVersion == null) {
            if (config.getLoadFromOci()) {
                try {
                    ociVersion = ServiceManager.getInstance().getCommunicationManager().getServerVersion();
                } catch (FrameworkException e) {
                    ociVersion = "unknown";
                }
            } else {
                ociVersion = DataSourceUtils.findOciVersionFromSource();
            }
        }
        return ociVersion;
    }

    /**
     * Does nothing when no output directory is configured. Each call appends exactly one
     * SimulationResult record.
     */
    public void save(Simulation simulation) throws IOException {
        long dataSourceType = simulation.getDataSourceType();
        File resultsFile = getSimulationResultsFile(dataSourceType);
        if (resultsFile == null) {
            return;
        }
        DatumWriter<SimulationResult> userDatumWriter = new SpecificDatumWriter<>(SimulationResult.class);
        DataFileWriter<SimulationResult> dataFileWriter = new DataFileWriter<>(userDatumWriter);
        try {
            SimulationResult result = simulation.getResult();
            if (resultsFile.isFile()) {
                // Appending reuses the existing file's schema and header metadata, so the metadata
                // below is only written when the file is created.
                dataFileWriter.appendTo(resultsFile);
            } else {
                FileUtils.mkdirs(resultsFile.getParentFile());
                // Avro only accepts metadata before create opens the file, so these calls must
                // stay above create.
                dataFileWriter.setMeta(DATA_SOURCE_TYPE_KEY, dataSourceType);

                Properties configuration = simulation.getConfiguration();

                setMeta(dataFileWriter, DATA_SOURCE_VENDOR_KEY, configuration.getProperty("datasource.vendor"));
                setMeta(dataFileWriter, DATA_SOURCE_MODEL_KEY, configuration.getProperty("datasource.model"));

                dataFileWriter.create(result.getSchema(), resultsFile);
            }
            dataFileWriter.append(result);
            // Closed explicitly inside the try, so a failure while flushing reaches the caller.
            dataFileWriter.close();

        } finally {
            // Errors from this close are swallowed. Errors while writing or on the close above still propagate.
            IOUtils.closeQuietly(dataFileWriter);
        }
    }

    /**
     * Skips null values, since the vendor and model properties may be absent from the recording
     * configuration.
     */
    private static void setMeta(DataFileWriter dataFileWriter, String key, String value) {
        if (value != null) {
            dataFileWriter.setMeta(key, value);
        }
    }

    /**
     * Later calls for the same type do nothing, so results saved later in the session are not
     * deleted. The type is recorded only after both deletions succeed, so a failed clean is tried
     * again on the next call.
     */
    public void cleanOutputDir(long dsType) throws IOException {
        if (cleanedOutputDirDsTypes.contains(dsType)) {
            return;
        }
        File resultsFile = getSimulationResultsFile(dsType);
        if (FileUtils.isFile(resultsFile)) {
            org.apache.commons.io.FileUtils.forceDelete(resultsFile);
        }
        deleteOdataDiffDirContents(getOdataDiffDir(dsType));
        cleanedOutputDirDsTypes.add(dsType);
    }

    /**
     * Looks only at immediate subdirectories of the diff directory. It deletes files named
     * "new.*", "old.*" or "properties.*" there, then removes a subdirectory if nothing else
     * remained. Any other file or nested directory keeps the subdirectory, files directly in the
     * diff directory are left alone, and a failed directory delete is only logged.
     */
    private static void deleteOdataDiffDirContents(File odataDiffDir) throws IOException {
        if (!FileUtils.isDirectory(odataDiffDir)) {
            return;
        }
        for (File dir : FileUtils.listFiles(odataDiffDir)) {
            if (dir.isDirectory()) {
                boolean empty = true;
                for (File file : FileUtils.listFiles(dir)) {
                    if (file.isFile()) {
                        String fileName = file.getName();
                        if (fileName.startsWith("new.") || fileName.startsWith("old.")
                                || fileName.startsWith("properties.")) {
                            org.apache.commons.io.FileUtils.forceDelete(file);
                            continue;
                        }
                    }
                    empty = false;
                }
                if (empty) {
                    boolean deleted = dir.delete();
                    if (!deleted) {
                        logger.warn("Failed to delete odata diff sub-directory: " + dir.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * A zero-length results file does not count.
     */
    public static boolean isSimulationResultsFile(File file) {
        return file != null && file.isFile() && SIMULATION_RESULTS_FILE_NAME.equals(file.getName())
                && file.length() > 0L;
    }
}
