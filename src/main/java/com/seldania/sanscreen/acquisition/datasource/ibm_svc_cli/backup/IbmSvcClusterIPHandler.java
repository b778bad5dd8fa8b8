package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcClusters;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.util.List;

/**
 * Configuration file object handler class to handle IBM SVC cluster IPs.
This class takes the declared IP addresses listed in the configuration object,
and adds them to the correct cluster IBM SVC object.
 */
class IbmSvcClusterIPHandler
implements ConfigurationObjectHandler
{
    /**
     * @param obj the configuration object to be handled
     * @param modelRoot the root of the IBM SVC model
     */
    @Override
    public void handleObject(
        ConfigurationObject obj,
        IbmSvcRoot modelRoot)
        throws DataSourceErrorException
    {
        // Get the cluster id to find the right cluster IBM SVC entity
        IbmSvcCluster.Key clusterKey = new IbmSvcCluster.Key(
            obj.getPropertyOnlyValue("cluster_id"));
        // Locate the target cluster ibm svc entity
        IbmSvcClusters clusters = modelRoot.getIbmSvcClusters();
        // If this cluster is not known, then do not collect it
        if (!clusters.containsKey(clusterKey))
        {
            // Clusters missing from the model are skipped, so their IPs are dropped rather than
            // creating a new cluster.
            return;
        }
        IbmSvcCluster cluster = clusters.get(clusterKey);

        // Then add the cluster IP
        List<String> ipAddresses = obj.getPropertyValues(
            "IP_address");

        for (String ipAddress : ipAddresses)
        {
            // Empty entries and the literal "DHCP" are not addresses, so they are never recorded.
            if (ipAddress.length() == 0 || "DHCP".equals(ipAddress))
            {
                continue;
            }

            cluster.addClusterIP(ipAddress);
        }

        // Then add the cluster service IP (which may be different to the
        // cluster IP)
        ipAddresses = obj.getPropertyValues(
            "service_IP_address");

        // Service IPs may be absent, in which case just return.
        if (ipAddresses == null)
        {
            // A missing service_IP_address property is normal; the cluster IPs already added are
            // kept.
            return;
        }

        for (String ipAddress : ipAddresses)
        {
            if (ipAddress.length() == 0 || "DHCP".equals(ipAddress))
            {
                continue;
            }

            // Service IPs go into the same cluster IP collection as the cluster IPs, so both lists
            // end up side by side.
            cluster.addClusterIP(ipAddress);
        }
    }

    @Override
    public String toString()
    {
        return IbmSvcClusterIPHandler.class.getSimpleName();
    }
}
