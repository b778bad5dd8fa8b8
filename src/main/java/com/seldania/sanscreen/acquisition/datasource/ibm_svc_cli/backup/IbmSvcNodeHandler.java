/*
 * Turns one parsed node configuration object into an IbmSvcNode on the root's default local
 * cluster. Unless the cluster is a flash system, it then also builds storage WWPN entries for the
 * node's ports. buildNode sets the cluster-wide flash-system flag from the node's product_mtm, and
 * handleObject calls it before buildNodePort so the port step sees that flag. The node serial
 * number is left unset for the microcode versions in NODE_SN_UNAVAILABLE_VERSIONS, and invalid
 * WWNN or port WWPN strings are rethrown as DataSourceErrorException.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.google.common.collect.ImmutableSet;
import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcNode;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcNodes;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcStorageWWPN;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcStorageWWPNs;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class IbmSvcNodeHandler implements ConfigurationObjectHandler {

    private static final Logger logger = Logger.getLogger(IbmSvcNodeHandler.class);

    /**
     * Compared by exact string equality with the cluster's microcode version, so only a version
     * string identical to this entry suppresses the serial number.
     */
    private static final Set<String> NODE_SN_UNAVAILABLE_VERSIONS = ImmutableSet.of("7.4.0.8");

    @Override
    public void handleObject(ConfigurationObject obj, IbmSvcRoot modelRoot) throws DataSourceErrorException {
        IbmSvcNode ibmSvcNode = buildNode(obj, modelRoot);
        buildNodePort(obj, modelRoot, ibmSvcNode);
    }

    /**
     * Returns the node it created and added, so the caller can attach ports to it. The node WWNN
     * is mandatory: it is formatted first, and an invalid value aborts before the node is created.
     */
    public static IbmSvcNode buildNode(ConfigurationObject obj, IbmSvcRoot modelRoot) throws DataSourceErrorException {
        IbmSvcCluster ibmSvcCluster = modelRoot.getDefaultLocalCluster();
        String nodeWWNN;
        try {
            String rawNodeWWNN = obj.getPropertyOnlyValue("WWNN");
            nodeWWNN = WwnUtil.formatWWN(rawNodeWWNN);
        } catch (WwnUtil.InvalidWWNException ex) {
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, ex.getMessage(),
                    ex.getMessage(), ex);
        }
        String nodeId = obj.getPropertyOnlyValue("id");
        String nodeName = obj.getPropertyOnlyValue("name");

        IbmSvcNodes ibmSvcNodes = ibmSvcCluster.getIbmSvcNodes();
        IbmSvcNode ibmSvcNode = ibmSvcCluster.createIbmSvcNode(ibmSvcCluster, nodeWWNN, nodeId, nodeName);
        ibmSvcNodes.add(ibmSvcNode);

        String partnerNodeId = obj.getPropertyOnlyValue("partner_node_id");
        ibmSvcNode.setPartnerNodeId(partnerNodeId);

        String status = obj.getPropertyOnlyValue("status");
        ibmSvcNode.setStatus(status);

        String ioGroupId = obj.getPropertyOnlyValue("IO_group_id");
        ibmSvcNode.setIoGroupId(ioGroupId);

        String frontPanelId = obj.getPropertyOnlyValue("front_panel_id");
        String panelName = obj.getPropertyOnlyValue("panel_name");
        // front_panel_id is used when present; otherwise panel_name is used, which may itself be
        // null.
        if (frontPanelId != null) {
            ibmSvcNode.setFrontPanelId(frontPanelId);
        } else {
            ibmSvcNode.setFrontPanelId(panelName);
        }

        // Check the code version, since for some versions the serial number is not available
        if (!NODE_SN_UNAVAILABLE_VERSIONS.contains(ibmSvcCluster.getMicroCodeVersion())) {

            String serialNumber = obj.getPropertyOnlyValue("serial_number");
            String upsSerialNumber = obj.getPropertyOnlyValue("UPS_serial_number");
            // The fallback order is serial_number whenever present, even if empty, then
            // UPS_serial_number if non-empty, then panel_name. For example, with serial_number
            // absent, UPS_serial_number empty and panel_name "X1", the serial number becomes "X1".
            if (serialNumber != null) {
                ibmSvcNode.setSerialNumber(serialNumber);
            } else if (!StringUtils.isEmpty(upsSerialNumber)) {
                ibmSvcNode.setSerialNumber(upsSerialNumber);
            } else {
                ibmSvcNode.setSerialNumber(panelName);
            }
        } else {
            logger.warn("Node serial number is unavailable for MicroCodeVersion " + ibmSvcCluster.getMicroCodeVersion());
        }

        // Extract data for the parent chassis.
        String parentSerialNumber = obj.getPropertyOnlyValue("enclosure_serial_number");
        if (parentSerialNumber != null) {
            ibmSvcNode.setParentSerialNumber(parentSerialNumber);
        }
        String model = obj.getPropertyOnlyValue("product_mtm");
        ibmSvcNode.setModel(model);
        ibmSvcNode.setIscsiName(obj.getPropertyOnlyValue("iscsi_name"));

        String product = obj.getPropertyOnlyValue("product_mtm");
        // Only product_mtm values starting with "21" (false) or "98" (true) change the flag. A
        // blank value or any other prefix leaves whatever an earlier node set, so the last
        // matching node processed decides for the cluster.
        if (StringUtils.isNotBlank(product) && product.startsWith("21")) {
            ibmSvcCluster.setFlashSystem(false);
        } else if (StringUtils.isNotBlank(product) && product.startsWith("98")) {
            ibmSvcCluster.setFlashSystem(true);
        }

        return ibmSvcNode;
    }

    public static void buildNodePort(ConfigurationObject obj, IbmSvcRoot modelRoot, IbmSvcNode ibmSvcNode)
            throws DataSourceErrorException {
        IbmSvcCluster ibmSvcCluster = modelRoot.getDefaultLocalCluster();
        // For a flash-system cluster no storage WWPNs are built at all, which relies on buildNode
        // having already run for this node or an earlier one.
        if (ibmSvcCluster.isFlashSystem()) {
            // Skip build storage wwpn for flashSystem
            return;
        }
        List<String> portIds = obj.getPropertyValues("port_id");
        List<String> portStatuses = obj.getPropertyValues("port_status");
        // port_id and port_status are walked in parallel by position, and both must be present or
        // nothing is built. port_status needs at least as many entries as port_id, or
        // statuses.next() throws NoSuchElementException; any extra statuses are ignored.
        if ((portIds != null) && (portStatuses != null)) {
            Iterator<String> ids = portIds.iterator();
            Iterator<String> statuses = portStatuses.iterator();
            IbmSvcStorageWWPNs storageWWPNs = ibmSvcNode.getIbmSvcStorageWWPNs();
            while (ids.hasNext()) {
                String unformatedPortWWPN = ids.next();
                String portStatus = statuses.next();
                // Ports whose status is exactly "not_installed" are logged at info level and get
                // no WWPN entry.
                if ("not_installed".equals(portStatus)) {
                    logger.info("Skip port " + unformatedPortWWPN + " with status " + portStatus);
                } else {
                    String portWWPN;
                    try {
                        // An invalid WWPN aborts the remaining ports, but entries already added to
                        // this node stay in its collection.
                        portWWPN = WwnUtil.formatWWN(unformatedPortWWPN);
                    } catch (WwnUtil.InvalidWWNException ex) {
                        throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, ex.getMessage(),
                                ex.getMessage(), ex);
                    }
                    IbmSvcStorageWWPN ibmSvcStorageWWPN = ibmSvcCluster.createIbmSvcStorageWWPN(ibmSvcNode, portWWPN,
                            portStatus);
                    storageWWPNs.add(ibmSvcStorageWWPN);
                }
            }
        }
    }

    @Override public String toString() {
        return IbmSvcNodeHandler.class.getSimpleName();
    }
}
