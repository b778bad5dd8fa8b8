package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcHost;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcHostIscsiNode;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcHostIscsiNodes;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcHostWWPN;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcHostWWPNs;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcHosts;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Configuration file object handler class which will turn the raw host
 * details into a fully formed host entity and add it to the local cluster.
 */
public class IbmSvcHostHandler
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
        buildHost(obj, modelRoot);
    }

    /**
     * Builds a host with its WWPNs and iSCSI nodes from the configuration
     * object and adds it to the default local cluster.
     *
     * @param obj the configuration object to be handled
     * @param modelRoot the root of the IBM SVC model
     */
    public static void buildHost(
        ConfigurationObject obj,
        IbmSvcRoot modelRoot)
        throws DataSourceErrorException
    {
        IbmSvcCluster ibmSvcCluster = modelRoot.getDefaultLocalCluster();

        // Get the host id and name
        String hostId = obj.getPropertyOnlyValue("id");
        String hostName = obj.getPropertyOnlyValue("name");
        
        // Create a IBM SVC Host to hold the WWPNs after we format them
        IbmSvcHosts ibmSvcHosts = ibmSvcCluster.getIbmSvcHosts();
        // The host and its ports always belong to the default local cluster.
        IbmSvcHost ibmSvcHost = ibmSvcCluster.createIbmSvcHost(hostId, hostName);
        
        List<String> rawWWPNs = obj.getPropertyValues("WWPN");
        // One "state" list serves both port kinds: entries are used in order, first one per WWPN,
        // then one per iSCSI name. With 2 WWPNs and 1 iSCSI name, states 0 and 1 go to the WWPNs
        // and state 2 to the iSCSI node. The two loops must keep this order.
        List<String> states = obj.getPropertyValues("state");
        List<String> iscsiNames = obj.getPropertyValues("iscsi_name");
        
        // If there was no state, just use an empty list
        Iterator<String> statesIter = (states == null? new ArrayList<String>().iterator() :
            states.iterator());
        
        // The host is added before its ports, so a failure during WWPN formatting leaves it in the
        // collection with only the ports handled so far.
        ibmSvcHosts.add(ibmSvcHost);
        
        // If there were wwpns
        if (rawWWPNs != null)
        {
            IbmSvcHostWWPNs hostWWPNs = ibmSvcHost.getIbmSvcHostWWPNs();
            for (String rawWWPN: rawWWPNs)
            {
                String portWWPN;
                try
                {
                    portWWPN = WwnUtil.formatWWN(rawWWPN);
                }
                catch (WwnUtil.InvalidWWNException ex)
                {
                    // A single malformed WWPN aborts the rest of this host as unexpected device
                    // data.
                    throw new DataSourceErrorException(
                        DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, ex.getMessage(),
                        ex.getMessage(), ex);
                }
                
                // Takes the next state in sequence; the WWPN loop must consume exactly one state
                // per WWPN to keep later states aligned.
                IbmSvcHost.PortState portState = statesIter.hasNext() ?
                    IbmSvcHost.getPortStateByDisplayString(statesIter.next()) : null;
                
                // Create a IBM SVC Host WWPN, and add to the host
                IbmSvcHostWWPN ibmSvcHostWWPN = ibmSvcCluster.createIbmSvcHostWWPN(
                        ibmSvcHost, portWWPN, portState);
                hostWWPNs.add(ibmSvcHostWWPN);
            }
        }

        // If there were ISCSI names
        if (iscsiNames != null)
        {
            IbmSvcHostIscsiNodes iscsiNodes = ibmSvcHost.getIbmSvcHostIscsiNodes();
            for (String iscsiName : iscsiNames)
            {
                // Continues the same iterator the WWPN loop advanced, so iSCSI states follow all
                // WWPN states.
                IbmSvcHost.PortState portState = statesIter.hasNext() ?
                    IbmSvcHost.getPortStateByDisplayString(statesIter.next()) : null;

                // Create a IBM SVC Host iscsi name, and add to the host
                IbmSvcHostIscsiNode iscsiNode =
                    ibmSvcCluster.createIbmSvcHostIscsiNode(ibmSvcHost, iscsiName, portState);
                iscsiNodes.add(iscsiNode);
            }
        }
    }

    @Override
    public String toString()
    {
        return IbmSvcHostHandler.class.getSimpleName();
    }
}
