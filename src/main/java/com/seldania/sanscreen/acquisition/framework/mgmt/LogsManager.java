/*
 * Manages the acquisition unit's log directory and the uploads of its files. On start it checks
 * the directory named by system properties, recreates a "runtime" temp subfolder, reads the
 * retention period and schedules three recurring tasks, which doStop unschedules by name.
 * Per-data-source and per-sample subfolders of the temp folder are created when asked for. The
 * cleaner deletes entries older than the retention period. The two collector tasks zip profiler
 * CSVs, or .log, .txt and .hprof files, and upload them through FilteredRemoteAppender. It also
 * switches the Log4j root level between DEBUG and INFO and registers per-thread writers with a
 * sample appender distributor found in the Log4j configuration.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.soltevo.oci.platform.common.util.FileUtil;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.mgmt.log.SampleAppenderDistributor;
import com.seldania.sanscreen.acquisition.util.FileUtils;
import com.seldania.sanscreen.acquisition.util.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

public class LogsManager
extends FrameworkService
implements LogsManagerMBean {
    private static final Logger logger = LogManager.getLogger(LogsManager.class);
    /**
     * doStart and doStop pass these same texts as literals, so a scheduled task can only be
     * unscheduled while the names stay identical.
     */
    private static final String CLEANER_TASK = "Logs manager cleaner";
    private static final String LOG_COLLECTOR_TASK = "Logs manager stats log collector";
    private static final String OTHER_FILES_COLLECTOR_TASK = "Logs manager other files collector";
    /**
     * 24 * 60 * 60 * 1000 ms.
     */
    private static final long ONE_DAY_MILLIS = 86400000L;
    /**
     * Equals 7 * ONE_DAY_MILLIS and is the period of the other-files collector.
     */
    private static final long SEVEN_DAY_MILLIS = 604800000L;
    /**
     * Ten-minute wait passed for the first run of each scheduled task.
     */
    private static final long DELAY_TEN_MINS_MILLIS = 600000L;
    /**
     * Set only by doStart from au.log.dir. It is null until then, so the getters and all tasks
     * need a started service.
     */
    private File acqLogDir;
    private File acqLogTempDir;
    /**
     * The cleaner prunes this subfolder's contents but never deletes the subfolder itself.
     */
    private static final String TEMP_FOLDER_NAME = "runtime";
    /**
     * Read from LOG_TIME_LENGTH on each start, default 7. A non-numeric value makes parseInt throw
     * NumberFormatException out of doStart.
     */
    private int daysToKeepLog;
    /**
     * Looked up lazily by sendZipToServer. It stays null if the lookup fails, and the next call
     * tries again.
     */
    private String auUuid;

    LogsManager(ServiceStatusListener statusListener) {
        super("Logs Manager", statusListener);
    }

    @Override
    protected void doStart() throws FrameworkException {
        // acq.home is only checked for presence. The directory itself comes from au.log.dir, and
        // if that property is unset, new File(null) throws NullPointerException before the checks
        // below.
        String acqHome = System.getProperty("acq.home");
        if (acqHome == null) {
            throw new FrameworkException("Failed to resolve acquisition log directory. 'acq.home' is not set!");
        }
        String logDir = System.getProperty("au.log.dir");
        this.acqLogDir = new File(logDir);
        if (!this.acqLogDir.exists()) {
            throw new FrameworkException("Failed to resolve acquisition log directory. " + this.acqLogDir.getAbsolutePath() + " does not exist");
        }
        if (!this.acqLogDir.isDirectory()) {
            throw new FrameworkException("Failed to resolve acquisition log directory. " + this.acqLogDir.getAbsolutePath() + " is not a directory");
        }
        // The temp folder is wiped on every start so runtime files from an earlier run do not
        // carry over. A failed delete is only logged.
        this.acqLogTempDir = new File(this.acqLogDir, TEMP_FOLDER_NAME);
        try {
            if (this.acqLogTempDir.exists()) {
                FileKeeper.deleteDir(this.acqLogTempDir);
            }
        }
        catch (IOException e) {
            logger.warn("Error when deleting the acq temp folder: " + e.getMessage());
        }
        // If the delete failed and the folder still exists, creation is skipped and the old folder
        // keeps its permissions.
        if (!this.acqLogTempDir.exists()) {
            if (!this.acqLogTempDir.mkdir()) {
                logger.warn("Failed to create the temp directory: " + this.acqLogTempDir.getAbsolutePath());
            } else {
                // Permissions are restricted only when this call created the folder.
                FileUtils.restrictFilePermissions(this.acqLogTempDir, "rwxrwx---");
            }
        }
        this.daysToKeepLog = Integer.parseInt(ServiceManager.getInstance().getProperty("LOG_TIME_LENGTH", "7"));
        // Each task first runs after the ten-minute delay. The cleaner and the profiler collector
        // then repeat daily, and the other-files collector weekly.
        ServiceManager.getInstance().getAsynchronousTaskManager().schedule("Logs manager cleaner", (Runnable)new LogsCleanerTask(this), DELAY_TEN_MINS_MILLIS, ONE_DAY_MILLIS);
        ServiceManager.getInstance().getAsynchronousTaskManager().schedule("Logs manager stats log collector", (Runnable)new ExtendedLogsCollectorTask(this), DELAY_TEN_MINS_MILLIS, ONE_DAY_MILLIS);
        ServiceManager.getInstance().getAsynchronousTaskManager().schedule("Logs manager other files collector", (Runnable)new OtherFilesCollectorTask(this), DELAY_TEN_MINS_MILLIS, SEVEN_DAY_MILLIS);
    }

    /**
     * Reads the root LoggerConfig of the current Log4j context. getContext(false) does not ask for
     * a caller-specific context.
     */
    private LoggerConfig getRootLogger() {
        LoggerContext context = LoggerContext.getContext(false);
        Configuration config = context.getConfiguration();
        return config.getRootLogger();
    }

    @Override
    protected void doStop() {
        ServiceManager.getInstance().getAsynchronousTaskManager().unschedule("Logs manager cleaner");
        ServiceManager.getInstance().getAsynchronousTaskManager().unschedule("Logs manager stats log collector");
        ServiceManager.getInstance().getAsynchronousTaskManager().unschedule("Logs manager other files collector");
    }

    @Override
    public void setDebugEnabled(boolean debug) {
        // Changing the LoggerConfig level alone does not reach loggers that already exist;
        // updateLoggers makes them pick up the new level.
        this.getRootLogger().setLevel(debug ? Level.DEBUG : Level.INFO);
        LoggerContext.getContext(false).updateLoggers();
    }

    @Override
    public boolean isDebugEnabled() {
        // Any level other than DEBUG, including TRACE, reports false.
        return this.getRootLogger().getLevel() == Level.DEBUG;
    }

    public int getDaysToKeepLog() {
        return this.daysToKeepLog;
    }

    public File getLogDirectory() {
        return this.acqLogDir;
    }

    public File getLogTempDirectory() {
        return this.acqLogTempDir;
    }

    public File getDataSourceTempLogDirectory(BaseDataSource dataSource) {
        return this.getDataSourceTempLogDirectory(dataSource.getDataSourceName());
    }

    public File getDataSourceTempLogDirectory(com.seldania.sanscreen.acquisition.framework.datasource.Package aPackage) {
        return this.getDataSourceTempLogDirectory(aPackage.getDataSource());
    }

    /**
     * A null name fails at once. mkdirs also recreates a missing temp folder. If creation fails,
     * the error is logged and the File is still returned, pointing at a missing directory.
     */
    public File getDataSourceTempLogDirectory(String dataSourceName) {
        Objects.requireNonNull(dataSourceName);
        File dataSourceTempLogDir = new File(this.acqLogTempDir, dataSourceName);
        if (!dataSourceTempLogDir.exists()) {
            if (!dataSourceTempLogDir.mkdirs()) {
                logger.error("Error creating data source temp directory: " + dataSourceTempLogDir.getAbsolutePath());
            } else {
                FileUtils.restrictFilePermissions(dataSourceTempLogDir, "rwxrwx---");
            }
        }
        return dataSourceTempLogDir;
    }

    public File getDataSourceSampleLogDirectory(com.seldania.sanscreen.acquisition.framework.datasource.Package aPackage) {
        // The sample folder is keyed by the timestamp of the recording session's current sample.
        return this.getDataSourceSampleLogDirectory(aPackage.getConfiguration().getDataSourceName(), aPackage.getPackageName(), aPackage.getRecordingSession().getCurrentSample().getTimestamp());
    }

    public File getDataSourceSampleLogDirectory(String dataSourceName, String packageName, long timestamp) {
        File dataSourceDir = this.getDataSourceTempLogDirectory(dataSourceName);
        // Example: package "pkg" and timestamp 1234 give the folder "pkg_1234" inside the data
        // source folder.
        File sampleDir = new File(dataSourceDir, packageName + "_" + timestamp);
        if (!sampleDir.exists()) {
            // mkdir is enough because the parent was just made by getDataSourceTempLogDirectory.
            if (!sampleDir.mkdir()) {
                logger.error("Error creating data source sample directory: " + sampleDir.getAbsolutePath());
            } else {
                FileUtils.restrictFilePermissions(sampleDir, "rwxrwx---");
            }
        }
        return sampleDir;
    }

    /**
     * Unlike the getters, this method never creates folders. It returns early when the data source
     * folder is absent, and a failed delete is ignored.
     */
    public void deleteDataSourceSampleTempFolder(String dataSourceName, String packageName, long timestamp) {
        File dataSourceDir = new File(this.acqLogTempDir, dataSourceName);
        if (!dataSourceDir.exists()) {
            return;
        }
        File sampleDir = new File(dataSourceDir, packageName + "_" + timestamp);
        try {
            org.apache.commons.io.FileUtils.deleteDirectory(sampleDir);
        }
        catch (IOException e) {
        }
    }

    public void deleteDataSourceFolder(String dataSourceName) {
        File dataSourceDir = new File(this.acqLogTempDir, dataSourceName);
        try {
            // Unregistration with FileKeeper happens before the existence check, so it runs even
            // when the folder is already gone.
            FileKeeper.unregisterFile(this.acqLogTempDir, dataSourceName, null);
            if (!dataSourceDir.exists()) {
                return;
            }
            org.apache.commons.io.FileUtils.deleteDirectory(dataSourceDir);
        }
        catch (IOException e) {
        }
    }

    @Override
    public String getLogDirectoryPath() {
        return this.acqLogDir.getAbsolutePath();
    }

    public String getLogTempDirectoryPath() {
        return this.acqLogTempDir.getAbsolutePath();
    }

    /**
     * Runs the cleaner on the caller's thread. It returns true in every case because the cleaner
     * catches its own errors.
     */
    @Override
    public boolean cleanLogsNow() {
        LogsCleanerTask logCleaner = new LogsCleanerTask(this);
        logCleaner.run();
        return true;
    }

    /**
     * Acts only on Windows and only when a remote appender instance exists. The whole service.log
     * is read into memory, with its length cast to int.
     */
    public void sendServiceLogFileToServer() {
        if (SystemUtil.isWindows()) {
            FilteredRemoteAppender remoteAppender = FilteredRemoteAppender.getInstance();
            if (remoteAppender != null) {
                FileInputStream fis = null;
                try {
                    File serviceLog = new File(FileUtils.joinPaths(new String[]{SystemUtil.getSeldaniaHome(), "bin", "service.log"}));
                    byte[] data = new byte[(int)serviceLog.length()];
                    fis = new FileInputStream(serviceLog);
                    IOUtils.readFully(fis, data);
                    String acquisitionUuid = ServiceManager.getInstance().getCommunicationManager().getAcquisitionUuid();
                    // The name carries a millisecond timestamp and the zone offset, so each
                    // restart sends a differently named file.
                    String timestamp = FastDateFormat.getInstance("yyyy-MM-dd_HH-mm-ss-SSSZ").format(new Date());
                    String destFileName = acquisitionUuid + "_windows_restart_service_" + timestamp + ".log";
                    logger.info("Sending Windows restart service.log");
                    remoteAppender.send(destFileName, data);
                }
                catch (Exception e) {
                    logger.error("Failed to send windows service.log " + e.getMessage(), (Throwable)e);
                }
                finally {
                    IOUtils.closeQuietly(fis);
                }
            }
        }
    }

    /**
     * The zip name starts with one tag for each file kind found. Example: .log and .hprof files
     * but no .txt give "log_hprof_", then the timestamp, then ".zip", written into the log
     * directory.
     */
    public void sendOutErrHprofGcLogFilesToServer() {
        long timeMillisBeforeSendLogs = Clock.systemUTC().millis();
        try {
            String acqUnitName = ServiceManager.getInstance().getAcquisitionUnitManager().getAcquisitionUnit().getName();
            ArrayList<String> otherLogPaths = new ArrayList<String>();
            // The .log pattern also matches rotated names such as "a.log.1". The .txt and .hprof
            // patterns require that ending.
            Pattern otherLogPattern = Pattern.compile(".*\\.log.*$");
            Pattern txtPattern = Pattern.compile(".*\\.txt$");
            Pattern hprofPattern = Pattern.compile(".*\\.hprof$");
            StringBuilder zipFileName = new StringBuilder();
            File[] otherLogPathList = this.acqLogDir.listFiles((dir, name) -> otherLogPattern.matcher(name).matches());
            if (otherLogPathList != null && otherLogPathList.length > 0) {
                zipFileName.append("log_");
            }
            File[] txtPathList = this.acqLogDir.listFiles((dir, name) -> txtPattern.matcher(name).matches());
            if (txtPathList != null && txtPathList.length > 0) {
                zipFileName.append("txt_");
            }
            File[] hprofPathList = this.acqLogDir.listFiles((dir, name) -> hprofPattern.matcher(name).matches());
            if (hprofPathList != null && hprofPathList.length > 0) {
                logger.info(this.getServiceName() + " - Collecting .hprof file to send to server...");
                zipFileName.append("hprof_");
            }
            // listFiles returns null on an I/O error or a non-directory, and that is treated as no
            // files.
            for (File file : otherLogPathList == null ? new File[]{} : otherLogPathList) {
                otherLogPaths.add(file.getPath());
            }
            for (File file : txtPathList == null ? new File[]{} : txtPathList) {
                otherLogPaths.add(file.getPath());
            }
            for (File file : hprofPathList == null ? new File[]{} : hprofPathList) {
                otherLogPaths.add(file.getPath());
            }
            // Nothing is zipped or sent when no file matched.
            if (otherLogPaths.size() != 0) {
                String zipFileNameOtherLog = zipFileName.toString() + FastDateFormat.getInstance("yyyy-MM-dd_HH-mm-ss-SSS").format(new Date()) + ".zip";
                File statsOtherLogZip = new File(this.acqLogDir, zipFileNameOtherLog);
                FileUtil.toZip(otherLogPaths, statsOtherLogZip);
                this.sendZipToServer(acqUnitName, statsOtherLogZip);
                // Logged only after sendZipToServer returns, because a failed upload throws into
                // the catch below.
                logger.info(this.getServiceName() + " - Collecting out.txt, err.txt, acq-gc.log, and other logs to send to server with " + otherLogPaths.size() + " files in the zip file: " + zipFileNameOtherLog);
            }
        }
        catch (Exception e) {
            logger.error(this.getServiceName() + " - Failed to collect out.txt, err.txt, acq-gc.log, and other logs.", (Throwable)e);
        }
        // Time is measured whether or not the upload succeeded. Integer division by 60000 reports
        // anything under a minute as 0.
        long timeMillisafterSendLogs = Clock.systemUTC().millis();
        logger.info(String.format("It takes %s minutes to send zipped logs to server", (timeMillisafterSendLogs - timeMillisBeforeSendLogs) / 60000L));
    }

    /**
     * The remote name is the prefix, "_" and the zip's name. On the platform check's true branch
     * the unit name is the prefix; otherwise the cached UUID is used, which may be null.
     */
    public void sendZipToServer(String acquisitionUnitName, File zipFile) throws IOException {
        if (this.auUuid == null) {
            try {
                this.auUuid = ServiceManager.getInstance().getAcquisitionUnitManager().getAcquisitionUnit().getUuid();
            }
            catch (FrameworkException e) {
                logger.error("Failed to get AU uuid");
            }
        }
        String recordingPrefix = SystemUtil.isOntap() ? acquisitionUnitName : this.auUuid;
        FileInputStream fis = null;
        try {
            // The whole zip is held in memory for the send.
            byte[] data = new byte[(int)zipFile.length()];
            fis = new FileInputStream(zipFile);
            fis.read(data);
            FilteredRemoteAppender.getInstance().send(recordingPrefix + "_" + zipFile.getName(), data);
            if (logger.isDebugEnabled()) {
                logger.debug(this.getServiceName() + " - Sent ZIP file " + zipFile.getName());
            }
        }
        catch (Exception e) {
            logger.error("Failed to send file to server: " + e.getMessage(), (Throwable)e);
            // Every failure is logged and then rethrown as IOException, which the collector tasks
            // catch and log again.
            throw new IOException("Failed to send file to server: " + e.getMessage(), e);
        }
        finally {
            IOUtils.closeQuietly(fis);
        }
    }

    /**
     * Finds the appender named "sampleAppenderDistributor" in the current configuration. If no
     * appender has that name, it returns null and callers do nothing.
     */
    private static SampleAppenderDistributor getSampleAppenderDistributor() {
        LoggerContext ctx = (LoggerContext)LogManager.getContext(false);
        Configuration config = ctx.getConfiguration();
        SampleAppenderDistributor sampleAppenderDistributor = (SampleAppenderDistributor)config.getAppender("sampleAppenderDistributor");
        if (sampleAppenderDistributor == null) {
            logger.warn("Unable to lookup SampleAppenderDistributor");
        }
        return sampleAppenderDistributor;
    }

    public final void addSampleAppender(String threadName, Writer out) {
        SampleAppenderDistributor sampleAppenderDistributor = LogsManager.getSampleAppenderDistributor();
        if (sampleAppenderDistributor != null) {
            sampleAppenderDistributor.addSampleAppender(threadName, out);
        }
    }

    public final void removeSampleAppender(String threadName) {
        SampleAppenderDistributor sampleAppenderDistributor = LogsManager.getSampleAppenderDistributor();
        if (sampleAppenderDistributor != null) {
            sampleAppenderDistributor.removeSampleAppender(threadName);
        }
    }

    private static class LogsCleanerTask
    implements Runnable {
        /**
         * The weak reference stops the scheduled task from keeping the manager reachable on its
         * own. get() may return null once the manager is collected.
         */
        private final WeakReference<LogsManager> logsManager;

        public LogsCleanerTask(LogsManager logsManager) {
            this.logsManager = new WeakReference<LogsManager>(logsManager);
        }

        public LogsManager getLogsManager() {
            return this.logsManager.get();
        }

        @Override
        public void run() {
            try {
                // The check uses the manager registered in ServiceManager, not the weak reference.
                if (ServiceManager.getInstance().getLogsManager().isStopping()) {
                    return;
                }
                int daysToKeepLog = ServiceManager.getInstance().getLogsManager().daysToKeepLog;
                logger.info(this.getLogsManager().getServiceName() + " - Cleaning acquisition logs directory from anything older than " + daysToKeepLog + " days");
                // Example: 7 days gives a cutoff of now minus 604800000 ms, and entries last
                // modified before that are removed.
                long timeToCompareTo = System.currentTimeMillis() - (long)daysToKeepLog * ONE_DAY_MILLIS;
                File[] files = this.getLogsManager().acqLogDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory() && file.getName().equals(LogsManager.TEMP_FOLDER_NAME)) {
                            FileKeeper.clearDir(file, timeToCompareTo);
                            continue;
                        }
                        this.deleteFileIfTooOld(file, timeToCompareTo);
                    }
                }
            }
            catch (Throwable e) {
                logger.error(this.getLogsManager().getServiceName() + " - Failed to clean logs", e);
            }
        }

        private void deleteFileIfTooOld(File file, long timeToCompareTo) {
            // A directory is judged by its own modification time, which changes when entries are
            // added or removed, not when files inside are rewritten.
            if (file.lastModified() < timeToCompareTo) {
                if (file.isDirectory()) {
                    try {
                        org.apache.commons.io.FileUtils.deleteDirectory(file);
                    }
                    catch (IOException e) {}
                } else {
                    boolean deleted = file.delete();
                    if (!deleted) {
                        // A file that cannot be deleted now, for example one still open, is queued
                        // for deletion when the JVM exits.
                        file.deleteOnExit();
                    }
                }
            }
        }
    }

    private static class ExtendedLogsCollectorTask
    implements Runnable {
        private final WeakReference<LogsManager> logsManager;

        public ExtendedLogsCollectorTask(LogsManager logsManager) {
            this.logsManager = new WeakReference<LogsManager>(logsManager);
        }

        public LogsManager getLogsManager() {
            return this.logsManager.get();
        }

        @Override
        public void run() {
            try {
                if (ServiceManager.getInstance().getLogsManager().isStopping()) {
                    return;
                }
                String acqUnitName = ServiceManager.getInstance().getAcquisitionUnitManager().getAcquisitionUnit().getName();
                logger.info(this.getLogsManager().getServiceName() + " - Collecting acq_profiler logs to send to server...");
                ArrayList<String> paths = new ArrayList<String>();
                // matches() needs the whole name to fit, so "profiler_a.csv" is collected and
                // "acq_profiler.csv" is not.
                Pattern logPattern = Pattern.compile("(profiler.*\\.csv)");
                File[] logPathList = this.getLogsManager().acqLogDir.listFiles((dir, name) -> logPattern.matcher(name).matches());
                for (File file : logPathList == null ? new File[]{} : logPathList) {
                    paths.add(file.getPath());
                }
                // Nothing is zipped or sent when no profiler file exists.
                if (paths.size() == 0) {
                    return;
                }
                String zipFileName = "acq_profiler_" + FastDateFormat.getInstance("yyyy-MM-dd_HH-mm-ss-SSS").format(new Date()) + ".zip";
                File statsLogZip = new File(this.getLogsManager().acqLogDir, zipFileName);
                // The zip is removed only when the JVM exits, not after the upload.
                statsLogZip.deleteOnExit();
                FileUtil.toZip(paths, statsLogZip);
                this.getLogsManager().sendZipToServer(acqUnitName, statsLogZip);
            }
            catch (Throwable e) {
                logger.error(this.getLogsManager().getServiceName() + " - Failed to collect stats logs", e);
            }
        }
    }

    private static class OtherFilesCollectorTask
    implements Runnable {
        private final WeakReference<LogsManager> logsManager;

        public OtherFilesCollectorTask(LogsManager logsManager) {
            this.logsManager = new WeakReference<LogsManager>(logsManager);
        }

        public LogsManager getLogsManager() {
            return this.logsManager.get();
        }

        @Override
        public void run() {
            // Runs without the isStopping check the other tasks make. Failures are caught and
            // logged inside sendOutErrHprofGcLogFilesToServer.
            this.getLogsManager().sendOutErrHprofGcLogFilesToServer();
        }
    }
}
