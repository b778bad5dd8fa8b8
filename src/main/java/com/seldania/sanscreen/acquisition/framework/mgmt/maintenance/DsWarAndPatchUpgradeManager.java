/*
 * Checks whether the data collector war and its patches are up to date and acts according to the
 * upgrade mode read from DeployUtils. In AUTO mode it asks ServiceManager to process any war
 * version change and then logs the current state. In MANUAL mode it compares server and local
 * versions, logs what is missing under the DS_WAR_UPGRADE and PATCH_UPGRADE markers, and redeploys
 * from files an operator has placed in the download directory. Control runs from upgrade through
 * artifactManagementFlag to the MANUAL check and its two file-checking helpers. All state lives in
 * the ServiceManager singleton and its DeployManager and DataSourceManager; this class holds only
 * a logger.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.maintenance;

import com.soltevo.ci.sharedclients.collector.v1.model.BulkUploadHistory;
import com.soltevo.ci.sharedclients.collector.v1.model.PatchHistory;
import com.soltevo.ci.sharedlibs.http.RequestException;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.mgmt.DataSourceManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.DeployManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.log.IngestMarker;
import com.seldania.sanscreen.acquisition.util.DeployUtils;

import java.io.File;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DsWarAndPatchUpgradeManager {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Package-private entry point, and the only non-private method; it logs the start and hands
     * off to the mode dispatch.
     */
    static void upgrade() {
        logger.info("Initiating Datasource War and Patch upgrade");
        artifactManagementFlag();
    }


    private static void artifactManagementFlag() {
        AuUpgradeMode upgradeMode = DeployUtils.getAuUpgradeMode();
        // Any mode other than MANUAL or AUTO matches neither branch, so nothing happens after the
        // start message.
        if (upgradeMode.equals(AuUpgradeMode.MANUAL)) {
            checkDaWarVersionAndPatchVersion();
        } else if (upgradeMode.equals(AuUpgradeMode.AUTO)) {
            try {
                ServiceManager.getInstance().checkAndProcessDsWarVersionChange();
            } catch (FrameworkException | RequestException e) {
                logger.error("Failed to check And Process DsWar version change", e);
            }
            DeployManager deployManager = ServiceManager.getInstance().getDeployManager();
            // When the server reports no war version, the log shows "unknown" instead of a
            // version.
            String dsWarVersion = deployManager.getCurrentDsWarVersionFromServer() == null ? "unknown" :deployManager.getCurrentDsWarVersionFromServer().getVersion();
            logger.info(IngestMarker.DS_WAR_UPGRADE, "AU upgrade mode is AUTO. AU is running latest version {} of data collector", dsWarVersion);
            logger.info(IngestMarker.PATCH_UPGRADE, "AU upgrade mode is AUTO. AU is running latest data collector patches");
        }
    }

    private static void checkDaWarVersionAndPatchVersion() {
        DeployManager deployManager = ServiceManager.getInstance().getDeployManager();
        // The list of undeployed patches is fetched once, before the war step, and reused for the
        // patch step below.
        List<PatchHistory> patchesNotInLocal = deployManager.getPatchesNotDeployedInLocal();
        // A missing server version is treated like running the latest war, so no redeploy is tried
        // in that case.
        if (deployManager.getCurrentDsWarVersionFromServer() == null || deployManager.isRunningLatestDsWar()) {
            logger.info(IngestMarker.DS_WAR_UPGRADE, "AU upgrade mode is MANUAL. AU is running latest version {} of data collector",
                    deployManager.getCurrentDsWarVersionFromServer() == null ? "unknown" : deployManager.getCurrentDsWarVersionFromServer().getVersion());
        } else {
            // The server create time is read as epoch milliseconds; for example, 0 would print as
            // 1970-01-01T00:00:00Z.
            Instant dsWarUploadedTime = Instant.ofEpochMilli(deployManager.getCurrentDsWarVersionFromServer().getCreateTime());
            // A null or empty local version selects the message that omits the current version.
            if (StringUtils.isEmpty(deployManager.getCurrentDsWarLocalVersion())) {
                logger.info(IngestMarker.DS_WAR_UPGRADE, "AU upgrade mode is MANUAL. Data collector upgrade available version is {}.  Available since UTC time {}",
                        deployManager.getCurrentDsWarVersionFromServer().getVersion(), dsWarUploadedTime.toString());
            } else {
                logger.info(IngestMarker.DS_WAR_UPGRADE, "AU upgrade mode is MANUAL. Data collector upgrade available version is {}. Current version is {}.  Available since UTC time {}",
                        deployManager.getCurrentDsWarVersionFromServer().getVersion(), deployManager.getCurrentDsWarLocalVersion(),
                        dsWarUploadedTime.toString());
            }
            // The local file check and redeploy run after either message, whether or not a local
            // version is known.
            checkLocalDsVarDownloadedAndRedeploy(deployManager, deployManager.getCurrentDsWarVersionFromServer());
        }
        if (patchesNotInLocal.isEmpty()) {
            logger.info(IngestMarker.PATCH_UPGRADE, "AU upgrade mode is MANUAL. AU is running latest data collector patches");
        } else {
            List<String> patchVersions = patchesNotInLocal.stream().map(PatchHistory::getVersion).collect(Collectors.toList());
            // Sorting the create times in ascending order and taking the first yields the minimum;
            // for example, [300, 100, 200] gives 100. The else branch only runs on a non-empty
            // list, so get(0) has an element to return.
            long oldestPatchAssigned = patchesNotInLocal.stream().map(PatchHistory::getCreateTime).sorted(
            ).collect(Collectors.toList()).get(0);
            Instant oldestPatchAssignedInst = Instant.ofEpochMilli(oldestPatchAssigned);
            logger.info(IngestMarker.PATCH_UPGRADE,
                    "AU upgrade mode is MANUAL. Data collector patch {} need to be installed on this AU.  Oldest patch is available since UTC time {}",
                    Arrays.toString(patchVersions.toArray()), oldestPatchAssignedInst.toString());
            checkLocalPatchesDownloadedAndRedeploy(deployManager, patchesNotInLocal);

        }
    }

    /**
     * Runs four checks in order: the directory exists, the directory is readable, writable and
     * executable, the war file for the server version exists, and that file is readable. Each
     * failed check logs an error and returns, so a redeploy happens only when all four pass.
     */
    private static void checkLocalDsVarDownloadedAndRedeploy(DeployManager deployManager, BulkUploadHistory dsWarVersion) {
        File downloadDir = deployManager.getDatasourceWarDownloadDir();
        logger.info(String.format("Data collector artifacts download directory %s exists ? %s ", downloadDir.getAbsolutePath(), downloadDir.exists()));
        if (!downloadDir.exists()) {
            logger.error(IngestMarker.DS_WAR_UPGRADE, String.format("Directory %s that will be used to store collector artifacts does not exist.  Please create the directory", downloadDir.getName()));
            return;
        }
        logger.info(String.format("Directory %s can be read ? %s Can be write ? %s Can be executed ? %s"
                , downloadDir.getAbsolutePath(), downloadDir.canRead(), downloadDir.canWrite(), downloadDir.canExecute()));
        if (!downloadDir.canRead() || !downloadDir.canWrite() || !downloadDir.canExecute()) {
            logger.error(IngestMarker.DS_WAR_UPGRADE, String.format("Please give acquisition service user full access to the directory %s", downloadDir.getAbsolutePath()));
            return;
        }
        File dsWarFile = deployManager.getDsWarFile(dsWarVersion.getVersion());
        logger.info(String.format("Datasources war file %s exists ? %s", dsWarFile.getAbsolutePath(), dsWarFile.exists()));
        if (!dsWarFile.exists()) {
            logger.error(IngestMarker.DS_WAR_UPGRADE, String.format("Please download the %s file and put it under %s directory",
                    dsWarFile.getName(), deployManager.getDatasourceWarDownloadDir()));
            return;
        }
        if (!dsWarFile.canRead()) {
            logger.error(IngestMarker.DS_WAR_UPGRADE, String.format("Please give AU service read permission to the file %s", dsWarFile.getAbsolutePath()));
            return;
        }
        // If the root loader changed, all datasources are stopped and the root loader is reloaded;
        // a failure schedules a soft restart. Only the other branch records the new local war
        // version before redeploying the bulk upload datasources.
        if (ServiceManager.getInstance().getDeployManager().isRootLoaderChanged()) {
            try {
                ServiceManager.getInstance().getDataSourceManager().stopAllDatasourcesAndReloadRootLoader();
            } catch (FrameworkException e) {
                logger.error("Failed to reload rootloader. Restart AU", e);
                AuMaintenance.scheduleSoftRestart();
            }
        } else {
            deployManager.updateCurrentDsWarLocalVersion();
            ServiceManager.getInstance().getDataSourceManager().reDeployDataSourceForBulkUpload();
        }
    }

    /**
     * Unlike the war check, a missing or unreadable patch file is logged at info level and the
     * loop moves on to the next patch. Each readable patch file triggers a redeploy of its
     * datasource type, so several patches can cause several redeploys in one pass.
     */
    private static void checkLocalPatchesDownloadedAndRedeploy(DeployManager deployManager, List<PatchHistory> patchesNotInLocal) {
        DataSourceManager dataSourceManager = ServiceManager.getInstance().getDataSourceManager();
        for (PatchHistory patch : patchesNotInLocal) {
            File patchFile = deployManager.getPatchFile(patch.getVersion());
            if (!patchFile.exists()) {
                logger.info(IngestMarker.PATCH_UPGRADE, String.format("Please download the %s file and put it under %s directory",
                        patchFile.getName(), deployManager.getDatasourceWarDownloadDir()));
            } else if (!patchFile.canRead()) {
                logger.info(IngestMarker.PATCH_UPGRADE, String.format("Please give AU service read permission to the file %s", patchFile.getAbsolutePath()));
            } else {
                dataSourceManager.reDeployDataSource(patch.getDataSourceTypeId(), true);
            }
        }
    }
}
