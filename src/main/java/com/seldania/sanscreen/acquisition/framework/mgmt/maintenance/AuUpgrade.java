package com.seldania.sanscreen.acquisition.framework.mgmt.maintenance;

import com.soltevo.ci.sharedclients.au.v1.AuServiceApiSupplier;
import com.soltevo.ci.sharedclients.au.v1.model.ApiAuVersionConfig;
import com.soltevo.ci.sharedlibs.http.RequestException;
import com.seldania.sanscreen.acquisition.framework.mgmt.AcquisitionUnitManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.AuEnvApi;
import com.seldania.sanscreen.acquisition.framework.mgmt.AuEnvApiSupplier;
import com.seldania.sanscreen.acquisition.framework.mgmt.log.IngestMarker;
import com.seldania.sanscreen.acquisition.framework.mgmt.security.SecurityUtils;
import com.seldania.sanscreen.acquisition.framework.mgmt.security.SignatureVerifier;
import com.seldania.sanscreen.acquisition.util.AuFiles;
import com.seldania.sanscreen.acquisition.util.DeployUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.TestOnly;

/**
 * Upgrades the AU to the version it is assigned to.
 * <p>
 * The upgrade does not take place if the assigned or current AU version is unknown, the AU is already running the
 * assigned version, or the AU image fails verification.
 * <p>
 * The upgrade proceeds by:
 * <ol>
 *     <li>downloading/retrieving the upgrade image for the assigned version</li>
 *     <li>verifying the version and the signature of the image</li>
 *     <li>extracting the new AU version from image</li>
 *     <li>running the upgrade script of the new AU image</li>
 *     <li>updating the symbolic link to point to the new AU path</li>
 *     <li>triggering the restart of the AU (by delegating to {@link AuMaintenance#scheduleHardRestart()})</li>
 * </ol>
 * <p>
 * The AU upgrade can be configured with {@link AuUpgradeMode}:
 * <ul>
 * <li>{@code AUTO} downloads the AU image</li>
 * <li>{@code MANUAL} uses an AU image file copied into the AU home directory</li>
 * </ul>
 */
final class AuUpgrade {
    private static final Logger logger = LogManager.getLogger();
    /**
     * Checks an image's signature before extraction; it can be replaced only through
     * setSignatureVerifier.
     */
    private static SignatureVerifier signatureVerifier = SecurityUtils::verifyJar;

    /**
     * Fully qualified class names of the only callers allowed to replace the verifier.
     */
    private static final Set<String> allowedLocationsToSetVerifier =
            Set.of("com.seldania.sanscreen.acquisition.framework.mgmt.maintenance.AuUpgradeTest",
                    "com.seldania.sanscreen.acquisition.framework.mgmt.maintenance.AuImageFilesTest");

    @TestOnly
    public static void setSignatureVerifier(SignatureVerifier verifier) {
        // Index 0 is getStackTrace itself and index 1 is this method, so index 2 is the class that
        // called it.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String callingClassName = stackTrace[2].getClassName();

        // Any caller outside the allowed set gets a SecurityException, and the verifier stays
        // unchanged.
        if (!allowedLocationsToSetVerifier.contains(callingClassName)) {
            throw new SecurityException("Access denied. Unable to set to verifier. Refer to IBG-28064");
        }
        signatureVerifier = verifier;
    }

    private AuUpgrade() {
    }

    /**
     * Upgrades the AU to the assigned version.
     *
     * @param forceUpgrade forces upgrade even if already on the assigned version
     */
    static void upgrade(boolean forceUpgrade) {
        logger.info("Initiating AU upgrade, forceUpgrade: {}", forceUpgrade);
        // Each step below calls the next only when it succeeds. A failed step logs the reason and
        // returns, so no later step runs.
        upgradeGetAssignedVersion(forceUpgrade);
    }

    // gets the version that this AU is assigned to
    public static void upgradeGetAssignedVersion(boolean forceUpgrade) {
        Optional<AuImageConfig> config = getAssignedVersion();
        if (config.isPresent()) {
            upgradeCheckIfUpgradeRequired(config.get(), forceUpgrade);
        } else {
            logger.info("Unknown assigned AU version, AU upgrade aborted");
        }
    }

    // verifies if AU is on the assigned version and whether an upgrade is required
    private static void upgradeCheckIfUpgradeRequired(AuImageConfig config, boolean forceUpgrade) {
        Optional<String> currentAuVersion = AuEnvApiSupplier.get().getAuVersion();
        if (currentAuVersion.isPresent()) {
            // Versions are compared as exact strings, so any difference triggers an upgrade,
            // including an assigned version lower than the current one. forceUpgrade reinstalls
            // even when they match.
            if (forceUpgrade || !Objects.equals(currentAuVersion.get(), config.version)) {
                AuUpgradeMode upgradeMode = DeployUtils.getAuUpgradeMode();
                logger.info(IngestMarker.AU_UPGRADE, "AU upgrade mode is {}. " +
                        "AU upgrade required from version {} to version {}", upgradeMode,
                        currentAuVersion.get(), config.version);
                upgradeLogSystemInfo(config, upgradeMode);
            } else {
                logger.info(IngestMarker.AU_UPGRADE, "AU already running latest version {}, AU upgrade not needed",
                        config.version);
            }
        } else {
            logger.warn("Undefined current AU version, AU upgrade aborted");
        }
    }

    // logs system info to help troubleshooting
    private static void upgradeLogSystemInfo(AuImageConfig config, AuUpgradeMode upgradeMode) {
        DeployUtils.logSystemInfo();
        upgradeReportAuOpStatus(config, upgradeMode);
    }

    // reports the upgrading status
    private static void upgradeReportAuOpStatus(AuImageConfig config, AuUpgradeMode upgradeMode) {
        // Reported before any disk work begins. Only a successful link flip moves it on to
        // OK_UPGRADING_RESTARTING.
        AcquisitionUnitManager.reportAuOpStatus(AcquisitionUnitManager.AuOpStatus.OK_UPGRADING);
        upgradeDeleteUnusedAuImages(config, upgradeMode);
    }

    // deletes AU images on disk that are not being used
    private static void upgradeDeleteUnusedAuImages(AuImageConfig config, AuUpgradeMode upgradeMode) {
        // Old images are removed first so that the free-space check below counts the space they
        // held.
        AuImageFiles.deleteUnusedImages();
        upgradeVerifyDiskSpace(config, upgradeMode);
    }

    // verifies whether there is enough free space to download and extract AU image
    private static void upgradeVerifyDiskSpace(AuImageConfig config, AuUpgradeMode upgradeMode) {
        if (AuImageFiles.hasEnoughFreeDiskSpace()) {
            upgradeDownloadAuImage(config, upgradeMode);
        } else {
            logger.warn(IngestMarker.INGESTIBLE, "Not enough free disk space available, AU upgrade aborted");
        }
    }

    // downloads AU upgrade image for assigned version (if required)
    private static void upgradeDownloadAuImage(AuImageConfig config, AuUpgradeMode upgradeMode) {
        Path auImageFile = null;
        Path auHome = AuEnvApiSupplier.get().getAuHome();
        try {
            if (upgradeMode.equals(AuUpgradeMode.MANUAL)) {
                // MANUAL expects this exact name in the AU home. For example, platform "linux" and
                // version "1.2.3" give cloudinsights-linux-au-image-1.2.3.zip.
                String downloadedAuImageFileNameStr = "cloudinsights-" + config.platform + "-au-image-" + config.version + ".zip";
                File downloadedAuImageFile = new File(auHome.toFile(), downloadedAuImageFileNameStr);
                if (!downloadedAuImageFile.exists()) {
                    logger.warn(IngestMarker.INGESTIBLE, String.format("AU upgrade " +
                                    "mode is %s. AU image file %s doesn't exist. Please download and copy the " +
                                    "image file %s to %s",
                            AuUpgradeMode.MANUAL, downloadedAuImageFile.getAbsolutePath(),
                            downloadedAuImageFileNameStr, auHome));
                    return;
                }
                if (!downloadedAuImageFile.canRead()) {
                    logger.warn(IngestMarker.INGESTIBLE, String.format("AU upgrade " +
                                    "mode is %s. AU image file %s can't be read. " +
                                    " Please give read permission to AU service user",
                            AuUpgradeMode.MANUAL, downloadedAuImageFile.getAbsolutePath()));
                    return;
                }
                // Once this is set, the finally block deletes the manually copied image as well,
                // whatever the outcome.
                auImageFile = downloadedAuImageFile.toPath();
            } else if (upgradeMode.equals(AuUpgradeMode.AUTO)) {
                logger.info(IngestMarker.INGESTIBLE, "AU upgrade mode is {}." +
                        " Downloading AU image version {}", AuUpgradeMode.AUTO, config.version);
                Long imageDownloadStartTimeMillis = System.currentTimeMillis();
                // The download is written into the AU home under a name built from this prefix and
                // suffix.
                auImageFile = AuServiceApiSupplier.get().downloadImageZip(config.platform, config.version, auHome,
                        "au-image_" + config.version + "_", ".zip");
                Long imageDownloadEndTimeMillis = System.currentTimeMillis();
                // Truncated to whole minutes, so a 59-second download logs 0.
                Long imageDownloadTimeMins = TimeUnit.MILLISECONDS.toMinutes(imageDownloadEndTimeMillis - imageDownloadStartTimeMillis);
                logger.info("Total time elapsed for AU image download :: {} mins",
                        imageDownloadTimeMins);
            }
            // Skip verification if mode is UNKNOWN
            if (!upgradeMode.equals(AuUpgradeMode.UNKNOWN)) {
                // Every later step, up to scheduling the restart, runs inside this call, so the
                // image file still exists for all of them.
                upgradeVerifyAuImageVersion(config, auImageFile);
            }
        } catch (RequestException e) {
            logger.warn(IngestMarker.INGESTIBLE, "Failed to download AU image, AU upgrade aborted", e);
        } finally {
            // Runs on every outcome. A failed check, a finished upgrade and a download error all
            // end with the image removed.
            if (auImageFile != null) {
                try {
                    // A failure while logging metadata is caught on its own so that it never
                    // prevents the delete.
                    try {
                        logger.info("Size of downloaded  file before deletion: {} in download directory : {} is : {}",
                                auImageFile.getFileName(), auImageFile.getParent(), auImageFile.toFile().length());
                    } catch (Exception e) {
                        logger.warn("An exception occurred while logging downloaded zip file metadata before deletion", e);
                    }
                    Files.deleteIfExists(auImageFile);
                } catch (IOException e) {
                    logger.warn(IngestMarker.INGESTIBLE, "Failed to delete AU image file: " + auImageFile, e);
                }
            }
        }
    }

    // verifies whether the AU image platform and version match the assigned ones
    private static void upgradeVerifyAuImageVersion(AuImageConfig assignedConfig, Path auImageFile) {
        InputStream propertyFileReader = null;
        // The zip is closed by try-with-resources; the entry stream is closed separately in the
        // finally block.
        try (ZipFile auImageZipFile = new ZipFile(auImageFile.toFile());) {
            String propertyFileName = "netapp.ci.au.release.properties";
            ZipEntry propertyEntry;
            if (AuEnvApiSupplier.get().isWindows()) {
                // for Windows, need to retrieve the correct property file for this version
                propertyFileName = "au/" + assignedConfig.version + "/" + propertyFileName;
                propertyEntry = auImageZipFile.getEntry(propertyFileName);
            } else {
                propertyEntry = auImageZipFile.getEntry(propertyFileName);
            }
            if (propertyEntry == null) {
                logger.warn(IngestMarker.INGESTIBLE, "Failed to verify AU image version.  The " + propertyFileName +
                        " file does not exist in image zip file, AU upgrade aborted");
                return;
            }
            propertyFileReader = auImageZipFile.getInputStream(propertyEntry);
            Properties releaseProps = new Properties();


            releaseProps.load(propertyFileReader);
            // Either property may be missing and come back null, which fails the match below
            // instead of throwing.
            String platform = releaseProps.getProperty("platform.os");
            String version = releaseProps.getProperty("au.image.version");

            logger.info(String.format("From AU image file %s, platform is %s and version is %s",
                    auImageFile, platform, version));

            // Both platform and version must match the assigned ones exactly. A mislabelled image
            // stops here, before its signature is checked.
            if (!(assignedConfig.platform.equals(platform)) || !(assignedConfig.version.equals(version))) {
                logger.warn(IngestMarker.INGESTIBLE, String.format("Assigned AU platform %s and version %s don't match platform %s and version %s from image " +
                                "file %s.  AU upgrade aborted", assignedConfig.platform, assignedConfig.version,
                        platform, version, auImageFile));
                return;
            }
            upgradeVerifyAuImage(assignedConfig, auImageFile);
        } catch (IOException e) {
            logger.warn(IngestMarker.INGESTIBLE, "Failed to verify AU image version, " +
                    "AU upgrade aborted", e);
        } finally {
            if (propertyFileReader != null) {
                try {
                    propertyFileReader.close();
                } catch (IOException e) {
                    logger.warn(IngestMarker.INGESTIBLE, "Failed to close property file reader", e);
                }
            }
        }
    }

    // verifies the signature of the AU image
    private static void upgradeVerifyAuImage(AuImageConfig config, Path auImageFile) {
        try {
            // A false result and an IOException both abort; extraction runs only on true.
            boolean verified = signatureVerifier.verifyJar(auImageFile);
            if (verified) {
                upgradeExtractAuImage(config, auImageFile);
            } else {
                logger.warn(IngestMarker.INGESTIBLE, "AU image verification failed, AU upgrade aborted");
            }
        } catch (IOException e) {
            logger.warn(IngestMarker.INGESTIBLE, "Failed to verify AU image, AU upgrade aborted", e);
        }
    }

    // extracts AU upgrade image into system folder
    private static void upgradeExtractAuImage(AuImageConfig config, Path auImageFile) {
        // Scratch directory beside the image file. It is deleted in the finally block whatever the
        // outcome.
        Path extractAuImageDir = AuFiles.createUniquePath(auImageFile.getParent(), "extract-au-image_" + config.version + "_");
        try {
            Path auHome = AuEnvApiSupplier.get().getAuHome();
            // Directory for AU image
            Path targetAuImageDir = AuFiles.createUniquePath(auHome, AuImageFiles.getAuImageDirNamePrefix(config.version));
            AuImageExtractor.extractAuImage(auImageFile, config.version, extractAuImageDir, targetAuImageDir);
            upgradeExecuteUpgradeScript(targetAuImageDir);
        } catch (IOException e) {
            logger.warn("Failed to extract AU image, AU upgrade aborted", e);
        } finally {
            FileUtils.deleteQuietly(extractAuImageDir.toFile());
        }
    }

    // runs upgrade script for changes
    private static void upgradeExecuteUpgradeScript(Path auImageDir) {
        try {
            // Throws if the script is missing or exits non-zero, so the link is flipped only after
            // the script exits with 0.
            AuUpgradeScriptRunner.runUpgradeScript(auImageDir);
            upgradeFlipSymbolicLink(auImageDir);
        } catch (AuUpgradeScriptException e) {
            logger.error(IngestMarker.INGESTIBLE, "AU upgrade script failed: " + e.getMessage(), e);
        } catch (IOException e) {
            logger.error(IngestMarker.INGESTIBLE, "Failed to run AU upgrade script: " + e.getMessage(), e);
        }
    }

    // flip the symbolic link to the upgraded AU image
    private static void upgradeFlipSymbolicLink(Path auImageDir) {
        Path acqHomeLink = AuEnvApiSupplier.get().getAcqHome();

        // Verify $ACQ_HOME (if it exists)
        // Reading the existing link target is staged first so that it can be restored if creating the new link fails.
        Path existingLinkTarget = null;
        try {
            // A regular file or directory at ACQ_HOME is never replaced; only an existing symbolic
            // link or an absent path lets the upgrade go on.
            if (Files.isSymbolicLink(acqHomeLink)) {
                existingLinkTarget = Files.readSymbolicLink(acqHomeLink);
            } else if (Files.exists(acqHomeLink)) {
                throw new FileAlreadyExistsException("File " + acqHomeLink + " exists, but is not a symbolic link");
            }
        } catch (IOException e) {
            logger.warn(IngestMarker.INGESTIBLE, "Failed to stage symbolic link change, AU upgrade aborted", e);
            return;
        }

        // (Re-)create the $ACQ_HOME link
        try {
            // The old link must be gone first, because createSymbolicLink fails if the path
            // already exists.
            Files.deleteIfExists(acqHomeLink);
            Files.createSymbolicLink(acqHomeLink, auImageDir);
            logger.info(IngestMarker.INGESTIBLE, "Linked {} to AU image {}", acqHomeLink, auImageDir);
            // The restart is scheduled only after the new link exists, so the AU comes back from
            // the new image.
            upgradeRestartAu();
        } catch (IOException e) {
            logger.error(IngestMarker.INGESTIBLE, "Failed to create symbolic link, AU upgrade aborted", e);
            // Attempt to restore old symbolic link
            if (existingLinkTarget != null) {
                try {
                    Files.deleteIfExists(acqHomeLink);
                    Files.createSymbolicLink(acqHomeLink, existingLinkTarget);
                } catch (IOException ioe) {
                    logger.error(IngestMarker.INGESTIBLE, "Failed to restore symbolic link to " + existingLinkTarget, ioe);
                }
            }
        }
        try {
            // toRealPath resolves symbolic links in the image path and throws if the directory
            // does not exist.
            System.setProperty("seldania.home", auImageDir.toRealPath().toString());
        } catch (IOException e) {
            logger.warn("Failed to update seldania.home: " + e.getMessage(), e);
        }
    }

    // restart the AU
    private static void upgradeRestartAu() {
        // The status changes to restarting just before the restart is scheduled.
        AcquisitionUnitManager.reportAuOpStatus(AcquisitionUnitManager.AuOpStatus.OK_UPGRADING_RESTARTING);
        AuMaintenance.scheduleHardRestart();
    }

    // retrieves the version the AU is assigned to
    private static Optional<AuImageConfig> getAssignedVersion() {
        AuEnvApi auEnv = AuEnvApiSupplier.get();
        try {
            // Any runtime failure, including a missing image in the response, yields empty and
            // stops the upgrade.
            ApiAuVersionConfig versionConfig = AuServiceApiSupplier.get().getAuVersionConfig(auEnv.getTenantId(),
                    auEnv.getAuUuid(), auEnv.getPlatform());
            return Optional.of(new AuImageConfig(versionConfig.image.version, versionConfig.image.platform));
        } catch (RuntimeException | RequestException e) {
            logger.warn(IngestMarker.INGESTIBLE, "Failed to retrieve AU image version: " + e.getMessage(), e);
            return Optional.empty();
        }
    }

    // holds the assigned image config
    private static class AuImageConfig {
        String version;
        String platform;

        AuImageConfig(String version, String platform) {
            this.version = version;
            this.platform = platform;
        }
    }

}
