/*
 * Turns one parsed Fibre Channel port record into a WWPN attached to its node in the default local
 * cluster. handleObject delegates to the static buildFcPort. buildFcPort reads node_id, skips
 * unused ports, formats the WWPN and looks up the node. It then returns the WWPN already stored
 * under that node, or creates and adds a new one. Nodes must already be in the cluster before
 * ports are handled, because a missing node is reported as an internal error.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcNode;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcStorageWWPN;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts ConfigurationObject representing a Fibre Channel port to model object,
 * The ports are stored as a WWPNs and added to corresponding  Nodes
 */
public class IbmSvcPortFcHandler implements ConfigurationObjectHandler {
    /**
     * The built WWPN is discarded here; callers that need it call buildFcPort directly.
     */
    @Override
    public void handleObject(ConfigurationObject obj, IbmSvcRoot modelRoot) throws DataSourceErrorException {
        buildFcPort(obj, modelRoot);
    }

    /**
     * Build port fc
     */
    public static IbmSvcStorageWWPN buildFcPort(ConfigurationObject obj, IbmSvcRoot modelRoot)
            throws DataSourceErrorException {
        IbmSvcCluster ibmSvcCluster = modelRoot.getDefaultLocalCluster();
        String nodeId = obj.getPropertyOnlyValue("node_id");

        // A null return needs both conditions: a blank node_id and a cluster_use of "none". A
        // blank id with any other cluster_use goes on to the lookup and fails unless some node is
        // keyed by that id.
        if (StringUtils.isBlank(nodeId) && "none".equals(obj.getPropertyOnlyValue("cluster_use"))) {
            return null;
        }

        // The node key joins the cluster key with the raw node_id string, so the id must match
        // exactly as the node was stored.
        IbmSvcNode ibmSvcNode = ibmSvcCluster.getIbmSvcNodes().get(new IbmSvcNode.Key(ibmSvcCluster.getKey(), nodeId));
        String wwpn;
        try {
            wwpn = WwnUtil.formatWWN(obj.getPropertyOnlyValue("WWPN"));
        }
        catch (WwnUtil.InvalidWWNException ex) {
            // A WWPN that cannot be formatted becomes UNEXPECTED_DATA_FROM_DEVICE, with the
            // original message used for both messages.
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, ex.getMessage(), ex.getMessage(), ex);
        }

        if (ibmSvcNode == null) {   // This should not happen since the input is valid
            String error = "Cannot find node with id " + nodeId + " for port " + wwpn;
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, error, error);
        }

        String status = obj.getPropertyOnlyValue("status"); // example "online" or "offline"
        IbmSvcStorageWWPN.Key key = new IbmSvcStorageWWPN.Key(ibmSvcNode.getKey(), wwpn);

        // A WWPN already present is returned unchanged, so a repeated record never updates its
        // status; only the first record for a node and WWPN sets it.
        if (ibmSvcNode.getIbmSvcStorageWWPNs().containsKey(key)) {
            return ibmSvcNode.getIbmSvcStorageWWPNs().get(key);
        }
        else {
            IbmSvcStorageWWPN ibmSvcStorageWWPN = ibmSvcCluster.createIbmSvcStorageWWPN(ibmSvcNode, wwpn, status);
            // The cluster factory only creates the WWPN; it is attached to the node by this
            // explicit add.
            ibmSvcNode.getIbmSvcStorageWWPNs().add(ibmSvcStorageWWPN);
            return ibmSvcStorageWWPN;
        }
    }
}
