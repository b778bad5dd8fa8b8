/*
 * Lists cluster IP entries, fetches the detail view for each entry's cluster_id, and records the
 * addresses on clusters that are already in the model. Exceptions from the lssystemip commands are
 * caught and ignored. While crawling, the commands still run but the model is left unchanged.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.command;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.ConfigurationObject;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.transport.IbmSvcSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

class IbmSvcClusterIpBuilder {

    private static final Logger logger = Logger.getLogger(IbmSvcClusterIpBuilder.class);

    static void build(IbmSvcSshClient sshClient, IbmSvcRoot modelRoot)
            throws DataSourceErrorException, IOException {

        List<Map<String, String>> clusterIps = sshClient
                .executeCommandWithParsingSummary(IbmSvcCommand.SVCINFO_LSCLUSTERIP.getCommand());
        try {
            sshClient.executeCommandWithoutParsing(IbmSvcCommand.SVCINFO_LSSYSTEMIP.getCommand());
        } catch (Exception e) {
            // do nothing
        }

        for (Map<String, String> clusterIp : clusterIps) {
            ConfigurationObject properties = sshClient.executeCommandWithParsingDetail(
                    IbmSvcCommand.SVCINFO_LSCLUSTERIP.getCommand() + " " + clusterIp.get("cluster_id"));
            try {
                sshClient.executeCommandWithoutParsing(
                        IbmSvcCommand.SVCINFO_LSSYSTEMIP.getCommand() + " " + clusterIp.get("cluster_id"));
            } catch (Exception e) {
                // do nothing
            }

            if (modelRoot.isCrawling()) {
                continue;
            }

            buildClusterIp(properties, modelRoot);
        }

    }
    
    /**
     * Walks the cluster_id values and reads the IP_address value at the same index, so the two
     * value lists must line up position by position. An id with no matching cluster in the model
     * is logged as a warning and skipped, and its address is never read.
     */
    private static void buildClusterIp(ConfigurationObject properties, IbmSvcRoot modelRoot) {
        List<String> clusterIds = properties.getPropertyValues("cluster_id");
        for (int i = 0; i < clusterIds.size(); i++) {
            String id = clusterIds.get(i);
            
            IbmSvcCluster cluster = modelRoot.getIbmSvcClusters().get(new IbmSvcCluster.Key(id));
            if (cluster == null) {
                logger.warn("Cannot find cluster with ID " + id);
                continue;
            }
            
            String ip = properties.getPropertyValues("IP_address").get(i);
            if (!ip.isEmpty() && !"0.0.0.0".equals(ip)) {
                cluster.addClusterIP(ip);
            }
        }
        
    }
}
