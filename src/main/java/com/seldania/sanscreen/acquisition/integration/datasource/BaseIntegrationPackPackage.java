/*
 * Fetches a zipped integration pack from one of three sources: a simulation recording, the process
 * working directory in standalone mode, or an HTTP GET through the communication manager. It
 * unpacks the pack into a per-acquisition-type temp directory under the data source's temp log
 * directory and passes that directory to the subclass's parseIntegrationPack. preCollectAndReport
 * runs this once per instance, gated by integrationPackDownloaded. It then attaches a copy of the
 * pack to the first recording sample when recording, before delegating to the superclass. Cleanup
 * after parsing deletes everything in the temp directory except the zip, so the recording step can
 * still copy it.
 */
package com.seldania.sanscreen.acquisition.integration.datasource;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.Utilities;
import com.seldania.sanscreen.acquisition.framework.recordings.MultiSampleRecordingSession;
import com.seldania.sanscreen.acquisition.integration.datasource.config.IntegrationPackConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.log4j.Logger;

/**
 * Subclasses supply only parseIntegrationPack, and preCollectAndReport is final, so the fetch,
 * unpack, cleanup and recording order is fixed here.
 */
@Deprecated
public abstract class BaseIntegrationPackPackage<C extends IntegrationPackConfiguration>
        extends BaseIntegrationPackage<C>
{
    private static final Logger logger = Logger.getLogger(BaseIntegrationPackPackage.class);

    /**
     * Used as the zip file base name, the standalone source directory path relative to the working
     * directory, the extraction subdirectory name and the description key for recordings.
     */
    private final String        integrationPackName;
    /**
     * Set only after download and parse both succeed, so a thrown failure leaves it false and the
     * next preCollectAndReport call tries again.
     */
    private boolean             integrationPackDownloaded = false;

    protected BaseIntegrationPackPackage(BaseDataSource dataSource, C configuration,
                                         DataSourceSampleListener dataSourceSampleListener,
                                         IntegrationReportListener reportListener,
                                         IntegrationTypesUpdateListener typesUpdateListener)
    {
        super(dataSource, configuration, dataSourceSampleListener, reportListener, typesUpdateListener);

        this.integrationPackName = configuration.getIntegrationPackName();
    }

    /**
     * Receives the directory the zip was extracted into; that directory is deleted after this
     * returns or throws, so implementations must read everything they need during the call.
     */
    protected abstract void parseIntegrationPack(File integrationPackDir) throws FrameworkException;

    @Override
    public final void preCollectAndReport() throws DataSourceErrorException, FrameworkException
    {
        try
        {
            if (!integrationPackDownloaded)
            {
                downloadAndParseIntegrationPack();
                integrationPackDownloaded = true;
            }
        }
        finally
        {
            // Runs even when the download or parse threw; its own FrameworkException is only
            // logged so it cannot replace the original exception, which still propagates and skips
            // super.preCollectAndReport.
            try
            {
                addIntegrationPackToRecordingIfNeeded();
            }
            catch (FrameworkException e)
            {
                logger.error(logPrefix + " - " + e.getMessage(), e);
            }
        }
        super.preCollectAndReport();
    }

    private void addIntegrationPackToRecordingIfNeeded() throws FrameworkException
    {
        if(!isRecording())
        {
            return;
        }
        
        MultiSampleRecordingSession recordingSession = getRecordingSession();
        // Only a recording that has collected no samples yet gets the pack, so later collections
        // in the same recording add no further copies.
        if (recordingSession.getRecordingSamplesCollected() != 0)
        {
            return;
        }

        try
        {
            File snmpIntegrationDir = getIntegrationTempDir();
            File logDirectory = ServiceManager.getInstance().getLogsManager().getDataSourceTempLogDirectory(this);
            File integrationPackZip = new File(snmpIntegrationDir, getIntegrationZipName());
            File standalonePackDir = new File(integrationPackName);
            File integrationPackCopy = new File(logDirectory, integrationPackZip.getName());

            // Standalone with a source directory rezips it fresh. Otherwise the zip kept in the
            // temp dir by downloadAndParseIntegrationPack's cleanup is copied; if that zip was
            // never written, the FileInputStream failure becomes a FrameworkException.
            if (isStandalone && standalonePackDir.exists() && standalonePackDir.isDirectory())
            {
                zipIntegrationPackDir(standalonePackDir, integrationPackCopy);
                // The "integration-pack" description plus the pack name is the same key
                // readIntegrationPackFromRecording looks up during simulation.
                getRecordingSample().addRecordingFileWithDescritpion(integrationPackCopy.getAbsolutePath(), "integration-pack", integrationPackName);
            }
            else
            {
                try (InputStream in = new FileInputStream(integrationPackZip);
                    OutputStream out = new FileOutputStream(integrationPackCopy))
                {
                    IOUtils.copy(in, out);
                }

                getRecordingSample().addRecordingFileWithDescritpion(integrationPackCopy.getAbsolutePath(), "integration-pack", integrationPackName);
            }

        }
        catch (IOException e)
        {
            String errorMessage = "Failed to include integration pack zip in integration recording: " + e.getLocalizedMessage();
            throw new FrameworkException(errorMessage, e);
        }

    }

    /**
     * Walks the directory recursively and adds only non-directory paths, each named relative to
     * the source directory. For example, source dir "core" holding core/mibs/a.mib yields entry
     * "mibs/a.mib". Returns the destination path.
     */
    private static Path zipIntegrationPackDir(File intPackSourceDir, File destPackZip) throws IOException
    {
        Path destZipPath = destPackZip.toPath();

        try (ZipOutputStream zipOutputStream = new ZipOutputStream(Files.newOutputStream(destZipPath)))
        {
            Path sourceDirPath = intPackSourceDir.toPath();
            Files.walk(sourceDirPath).filter(packFilePath -> !Files.isDirectory(packFilePath)).forEach((Path packFilePath) ->
            {
                ZipEntry zipEntry = new ZipEntry(sourceDirPath.relativize(packFilePath).toString());
                try
                {
                    zipOutputStream.putNextEntry(zipEntry);
                    try (FileInputStream inputStream = new FileInputStream(packFilePath.toString()))
                    {
                        IOUtils.copy(inputStream, zipOutputStream);
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            });
        }
        return destZipPath;
    }


    /**
     * Order matters: create the temp dir, obtain the zip, extract it, parse, then clean up whether
     * or not parsing threw.
     */
    protected void downloadAndParseIntegrationPack() throws FrameworkException
    {
        File snmpIntegrationDir = createIntegrationTempDir();
        File localIntegrationZip = downloadIntegrationPackZip(snmpIntegrationDir);

        File integrationPackDir = extractIntegrationPackZip(snmpIntegrationDir, localIntegrationZip);

        try
        {
            parseIntegrationPack(integrationPackDir);
        }
        finally
        {
            // Keeps only the zip. For example, pack "core" keeps "core.zip" and removes the
            // extracted "core" directory. listFiles returns null when the directory cannot be
            // listed, hence the guard.
            File[] doomedFiles = snmpIntegrationDir.listFiles();
            String integrationPackZipName = getIntegrationZipName();

            if (doomedFiles != null)
            {
                for (File doomedFile : doomedFiles)
                {
                    if (!integrationPackZipName.equals(doomedFile.getName()))
                    {
                        FileUtils.deleteQuietly(doomedFile);
                    }
                }
            }
        }
    }

    /**
     * mkdirs is attempted only when the directory is missing, and its false result throws.
     */
    private File createIntegrationTempDir() throws FrameworkException
    {
        File snmpIntegrationDir = getIntegrationTempDir();

        if (!snmpIntegrationDir.exists() && !snmpIntegrationDir.mkdirs())
        {
            throw new FrameworkException("Failed to create temp dir '" + snmpIntegrationDir.getAbsolutePath() + "'");
        }
        return snmpIntegrationDir;
    }

    /**
     * Resolves to <temp log dir>/integration/<acquisition type in lower case>; for example, type
     * "SNMP" gives .../integration/snmp. This is computed fresh on each call rather than cached.
     */
    private File getIntegrationTempDir()
    {
        File logDirectory = ServiceManager.getInstance().getLogsManager().getDataSourceTempLogDirectory(this);
        File integrationDir = new File(logDirectory, "integration");

        return new File(integrationDir, configuration.getAcquisitionType().toLowerCase());
    }

    private File downloadIntegrationPackZip(File snmpIntegrationDir) throws FrameworkException
    {
        String integrationZip = getIntegrationZipName();
        File localIntegrationZip = new File(snmpIntegrationDir, integrationZip);

        // Simulation is checked first, so it wins over standalone mode when both apply.
        if (isSimulating())
        {
            readIntegrationPackFromRecording(localIntegrationZip);
        }
        else if (isStandalone)
        {
            readIntegrationPackStandalone(localIntegrationZip);
        }
        else
        {
            downloadAndReadIntegrationPackFromOCI(localIntegrationZip);
        }

        return localIntegrationZip;
    }

    /**
     * Looks up the stream in the current simulation sample by configuration file type, the
     * "integration-pack" description and the pack name. integrationZipPath only appears in the
     * error message.
     */
    private void readIntegrationPackFromRecording(File localIntegrationZip) throws FrameworkException
    {
        String integrationZip = getIntegrationZipName();
        String integrationZipPath = String.format("integration/%s/%s", configuration.getAcquisitionType().toLowerCase(), integrationZip);

        try (DSInputStream dsInputStream = configuration.getSimulationSession().getCurrentSample().getStreamByDescription(DataSourceOutputFileType.configuration, "integration-pack", integrationPackName))
        {
            FileUtils.copyInputStreamToFile(dsInputStream, localIntegrationZip);
        }
        catch (IOException e)
        {
            throw new FrameworkException("Failed download integration pack '" + integrationZipPath + "', caught: " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Paths here are relative to the process working directory. A directory named after the pack
     * is zipped to "<name>.zip" beside it, replacing any earlier zip. A zipping failure is only
     * logged, so an existing zip can still be used. The zip is then copied to the temp dir and to
     * log/<name>.zip.
     */
    private void readIntegrationPackStandalone(File localIntegrationZip) throws FrameworkException
    {
        String integrationZipName = getIntegrationZipName();
        File sourceIntegrationZip = new File(integrationZipName);
        File sourceIntegrationDir = new File(integrationPackName);

        // Both checks are needed because a plain file with the pack name must not be treated as a
        // source directory.
        if (sourceIntegrationDir.exists() && sourceIntegrationDir.isDirectory())
        {
            try
            {
                zipIntegrationPackDir(sourceIntegrationDir, sourceIntegrationZip);
            }
            catch (IOException e)
            {
                logger.error(String.format("%s - failed to create integration pack zip: %s", logPrefix, e.getMessage()));
            }
        }

        // Reached whether or not zipping ran, so a prebuilt zip works without the directory.
        if (!sourceIntegrationZip.exists())
        {
            String errorMessage = "Failed to find integration pack: " + integrationZipName;
            throw new FrameworkException(errorMessage);
        }

        try
        {
            FileUtils.copyFile(sourceIntegrationZip, localIntegrationZip);
        }
        catch (IOException e)
        {
            String errorMessage = "Failed to copy integration zip: " + e.getLocalizedMessage();
            throw new FrameworkException(errorMessage, e);
        }

        try
        {
            File logIntegrationPack = java.nio.file.Paths.get("log", integrationZipName).toFile();
            org.apache.commons.io.FileUtils.copyFile(sourceIntegrationZip, logIntegrationPack);
        }
        catch (IOException e)
        {
            String errorMessage = "Failed to copy integration zip: " + e.getLocalizedMessage();
            throw new FrameworkException(errorMessage, e);
        }
    }

    private void downloadAndReadIntegrationPackFromOCI(File localIntegrationZip) throws FrameworkException
    {
        long integrationPackId = configuration.getIntegrationPackId();
        String integrationPackName = configuration.getIntegrationPackName();
        configuration.getAcquisitionType();
        String codebase = System.getProperty("codebase");

        // The 'codebase' property must be set before any request is made; its value is only
        // null-checked here.
        if (codebase == null)
        {
            throw new FrameworkException("'codebase' system attribute is missing from configuration");
        }

        CloseableHttpResponse closeableHttpResponse = null;

        try
        {
            // download the integration pack zip
            closeableHttpResponse = ServiceManager.getInstance().getCommunicationManager().executeHttpGet(String.format("/rest/v1/snmpIntegrationPacks/%d/zip", integrationPackId), Collections.EMPTY_MAP);

            // Any exception from the request, response extraction or file write is wrapped with
            // the pack name and id. closeQuietly in finally accepts the null response left when
            // executeHttpGet throws.
            InputStream responseStream = Utilities.extractResponseStream(closeableHttpResponse);
            FileUtils.copyInputStreamToFile(responseStream, localIntegrationZip);
        }
        catch (Exception e)
        {
            String errorMessage = String.format("Failed to download integration pack '%s' with id %d, caught: %s", integrationPackName, integrationPackId, e.getLocalizedMessage());
            throw new FrameworkException(errorMessage, e);
        }
        finally
        {
            IOUtils.closeQuietly(closeableHttpResponse);
        }

    }

    /**
     * Appends ".zip" to the pack name, e.g. "core" becomes "core.zip".
     */
    private String getIntegrationZipName()
    {
        return String.format("%s.zip", integrationPackName);
    }

    private File extractIntegrationPackZip(File snmpIntegrationDir, File localIntegrationZip) throws FrameworkException
    {
        // The extraction target is <temp dir>/<pack name>, created if absent.
        File integrationPackDir = java.nio.file.Paths.get(snmpIntegrationDir.getPath(), integrationPackName).toFile();

        if (!integrationPackDir.exists())
        {
            integrationPackDir.mkdirs();
        }

        try (ZipFile zipFile = new ZipFile(localIntegrationZip))
        {
            Enumeration zipEntries = zipFile.entries();
            while (zipEntries.hasMoreElements())
            {
                ZipEntry zipEntry = (ZipEntry) zipEntries.nextElement();
                String zipEntryName = zipEntry.getName();
                // The check below appends a separator to the canonical directory before the prefix
                // test. With dir /t/core, entry "../core2/a" resolves to /t/core2/a, which starts
                // with "/t/core" but not "/t/core/", so it is skipped. Entry "../x" is skipped the
                // same way.
                File localFile = new File(integrationPackDir, zipEntryName);

                // never write entries that resolve outside of the integration pack dir
                if (!localFile.getCanonicalPath().startsWith(integrationPackDir.getCanonicalPath() + File.separator))
                {
                    logger.warn(String.format("%s - skipping zip entry outside of integration pack dir '%s' ", logPrefix, zipEntryName));
                    continue;
                }
                // A file already on disk is left as is and not overwritten.
                if (localFile.exists())
                {
                    logger.warn(String.format("%s - skipping existing file '%s' ", logPrefix, zipEntryName));
                    continue;
                }
                // Directory entries need no handling because copyInputStreamToFile creates missing
                // parent directories for each file.
                if (!zipEntry.isDirectory())
                {
                    InputStream entryInputStream = zipFile.getInputStream(zipEntry);

                    FileUtils.copyInputStreamToFile(entryInputStream, localFile);
                }
            }
            // Logs the configured pack id rather than the name.
            logger.info(getLogPrefix() + " - extracted integration pack: " + configuration.getIntegrationPackId());

            return integrationPackDir;
        }
        catch (IOException e)
        {
            throw new FrameworkException("Failed extract integration pack '" + localIntegrationZip.getAbsolutePath() + "', caught: " + e.getLocalizedMessage(), e);
        }
    }
}
