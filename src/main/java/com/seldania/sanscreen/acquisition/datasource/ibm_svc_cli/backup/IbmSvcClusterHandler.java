/*
 * Turns one parsed cluster configuration object into an IbmSvcCluster in the model root, skipping
 * remote clusters. handleObject only delegates to the static buildCluster. buildCluster validates
 * the cluster ID as a WWN and normalises the code level and console address. It then creates and
 * registers the cluster and fills in its IPs, statistics frequency and per-tier capacities. The
 * three tier property lists are matched by index and must have the same length.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.Utils;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcClusterTier;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcClusters;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.util.Capacity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/*
 *  @startuml IbmSvcClusterHandler.png
 *  class IbmSvcClusterHandler {
 *		+ void handleObject(ConfigurationObject obj, IbmSvcRoot modelRoot) throws DataSourceErrorException
 *		+ static void buildCluster(ConfigurationObject obj, IbmSvcRoot modelRoot)
 *		+ String toString()
 *	}
 *	ConfigurationObjectHandler <|.. IbmSvcClusterHandler
 *
 *  @enduml
 * */
public class IbmSvcClusterHandler implements ConfigurationObjectHandler
{
    private final static Logger logger = Logger.getLogger(IbmSvcClusterHandler.class);
    @Override
    public void handleObject(ConfigurationObject obj, IbmSvcRoot modelRoot) throws DataSourceErrorException
    {
        IbmSvcClusterHandler.buildCluster(obj, modelRoot);

    }

    public static void buildCluster(ConfigurationObject obj, IbmSvcRoot modelRoot) throws DataSourceErrorException
    {
    	String clusterId = obj.getPropertyOnlyValue("id");
    	String clusterLocation = obj.getPropertyOnlyValue("location");
    	// A remote cluster yields nothing: no cluster, IPs or tiers are added to the model.
    	if("remote".equalsIgnoreCase(clusterLocation)){
    		logger.info("Skip remote cluster " + clusterId);
    		return;
    	}
        try{
            // Validation only: the formatted value is discarded and the raw ID is passed to
            // createIbmSvcCluster.
            WwnUtil.formatWWN(clusterId);
        }
        catch(WwnUtil.InvalidWWNException ex){
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, ex.getMessage(), ex.getMessage(), ex);
        }

    	String clusterName = obj.getPropertyOnlyValue("name");
    	String microCodeVersion = obj.getPropertyOnlyValue("code_level");
        // Strip the (build ......) part
    	if (microCodeVersion != null && microCodeVersion.contains("(build"))
    	{
    		microCodeVersion = microCodeVersion.substring(0, microCodeVersion.indexOf("(build")).trim();
    	}
    	String managementIpPort = obj.getPropertyOnlyValue("console_IP");
    	String managementURL = managementIpPort == null ? null : "https://" + managementIpPort;
    	String displayIP = null;
    	if (managementIpPort != null)
    	{
    		int colonIndex = managementIpPort.lastIndexOf(":");
    		if (colonIndex > -1)
    		{
    			displayIP = managementIpPort.substring(0, colonIndex);
    		}
    	}
    	List<String> clusterIPs = obj.getPropertyValues("cluster_IP_address");
    	String locationString = obj.getPropertyOnlyValue("location");
        String statisticsFrequency = obj.getPropertyOnlyValue("statistics_frequency");
    	// The raw location string is mapped through IbmSvcCluster.getClusterLocation; remote ones
    	// were already returned above.
    	IbmSvcCluster.ClusterLocation location = IbmSvcCluster.getClusterLocation(locationString);

    	IbmSvcClusters ibmSvcClusters = modelRoot.getIbmSvcClusters();
    	IbmSvcCluster ibmSvcCluster = modelRoot.createIbmSvcCluster(
    			clusterId,
    			clusterName,
    			microCodeVersion,
    			displayIP,
    			managementURL,
    			location);
        // The cluster is registered before its IPs and tiers are filled in, so a tier count error
        // thrown below leaves a partly built cluster in the collection.
        ibmSvcClusters.add(ibmSvcCluster);

        if (clusterIPs != null)
        {
        	for (String clusterIP : clusterIPs)
        	{
        		if ("DHCP".equals(clusterIP)) // This is not a real value
        		{
        			continue;
        		}
        		ibmSvcCluster.addClusterIP(clusterIP);
        	}
        }
        if(!StringUtils.isEmpty(statisticsFrequency)){
            // Integer.valueOf throws NumberFormatException for a non-numeric frequency, and
            // nothing here catches it.
            ibmSvcCluster.setStatisticsFrequency(Integer.valueOf(statisticsFrequency));
        }

        List<String> tierNames = obj.getPropertyValues("tier");
        if (tierNames != null)
        {
        	// Example: three tier names require exactly three tier_capacity and three
        	// tier_free_capacity values; a missing list or a different count fails as unexpected
        	// device data.
        	int expectedTierCount = tierNames.size();
        	List<String> tierTotalCapacityList = obj.getPropertyValues("tier_capacity");
        	if (tierTotalCapacityList == null || tierTotalCapacityList.size() != expectedTierCount)
        	{
                String msg = "number of cluster properties 'tier_capacity' differs from the expected value of: "+expectedTierCount;
        		throw new DataSourceErrorException(
        				DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
        				msg,
        				msg);
        	}
        	List<String> tierFreeCapacityList = obj.getPropertyValues("tier_free_capacity");
        	if (tierFreeCapacityList == null || tierFreeCapacityList.size() != expectedTierCount)
        	{
                String msg = "number of cluster properties 'tier_free_capacity' differs from the expected value of: "+expectedTierCount;
        		throw new DataSourceErrorException(
        				DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
        				msg,
        				msg);
        	}
        	for (int i = 0; i < tierNames.size(); ++i)
        	{
        		String tierName = tierNames.get(i);
        		// Each tier is created and added even when both of its capacity strings are blank.
        		IbmSvcClusterTier tier = ibmSvcCluster.createIbmSvcClusterTier(tierName);
        		ibmSvcCluster.getIbmSvcClusterTiers().add(tier);

        		String totalCapacityString = tierTotalCapacityList.get(i).trim();
        		// A blank capacity string leaves that tier's capacity unset instead of failing the
        		// conversion.
        		if (!totalCapacityString.isEmpty())
        		{
                    Capacity totalCapacity = Utils.getCapacityInByte(totalCapacityString);
					tier.setCapacity(totalCapacity);
        		}
        		String freeCapacityString = tierFreeCapacityList.get(i).trim();
        		if (!freeCapacityString.isEmpty())
        		{
                    Capacity freeCapacity = Utils.getCapacityInByte(freeCapacityString);
					tier.setFreeCapacity(freeCapacity);
        		}
        	}
        }
    }

    @Override
    public String toString()
    {
    	// Returns the short class name, which is what logs show for this handler.
    	return IbmSvcClusterHandler.class.getSimpleName();
    }
}
