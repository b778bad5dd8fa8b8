/*
 * Converts one collected ONTAP cluster into schema objects on the context's Storage: SVMs with an
 * aggregate index, controllers with ports, and the iSCSI target side with portal groups, portals,
 * sessions, initiator nodes and authentication entries. transformSvms creates fresh ctx.nameToSvm
 * and ctx.aggrNameToVServerKeys maps on each call, and later steps read them. transformIscsiNodes
 * first indexes interfaces and sessions by vServer and trimmed portal group name. It then creates
 * target nodes for available services, and only after that walks portal groups and security
 * entries, keeping those only for vServers that got a target node. createControllerAndPort
 * normalizes both WWNs through OntapTransformerSupport before it keys the controller.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapDataSource;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiInitiator;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiInterface;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiInterfaces;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiPortalGroup;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiPortalGroups;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiSecurityEntry;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiService;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiSession;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiSessionConnection;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapTransformerSupport.Context;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.Controller;
import com.seldania.sanscreen.acquisition.schema.odata2.ISCSIAuthentication;
import com.seldania.sanscreen.acquisition.schema.odata2.ISCSINetworkPortal;
import com.seldania.sanscreen.acquisition.schema.odata2.ISCSINetworkPortalGroup;
import com.seldania.sanscreen.acquisition.schema.odata2.ISCSINode;
import com.seldania.sanscreen.acquisition.schema.odata2.ISCSISession;
import com.seldania.sanscreen.acquisition.schema.odata2.ISCSITargetNode;
import com.seldania.sanscreen.acquisition.schema.odata2.ISCSIUnKnownNode;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageNode;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePort;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageVirtualMachine;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Turns collected ONTAP cluster data into schema objects: storage controllers and ports, SVMs, and
 * iSCSI targets, portal groups, sessions, initiators and authentication entries.
 */
final class OntapSvmAndIscsiTransformer {

  /**
   * Logs under OntapTransformer's category, the same one the support class uses, so messages from
   * both classes appear together.
   */
  private static final Logger LOG = org.apache.log4j.Logger.getLogger(OntapTransformer.class);

  /**
   * The controller is found or created before the port WWN is checked, so an invalid port WWN
   * still leaves its controller in place, just without a port.
   */
  static void createControllerAndPort(Context ctx, StorageNode storageNode, String nodeWwn, String portWwn, String portName, String controllerName)
      throws SchemaException {
    // With no storage node or node WWN there is no controller to hang a port on, so nothing is
    // created.
    if (storageNode == null || nodeWwn == null) {
      return;
    }

    Storage storage = storageNode.getParent();
    // Normalizing before keying lets differently formatted reports of one node meet, e.g.
    // "500a098100000001" and "50:0a:09:81:00:00:00:01" both become "50:0A:09:81:00:00:00:01".
    nodeWwn = OntapTransformerSupport.normalizeWWN(nodeWwn);
    portWwn = OntapTransformerSupport.normalizeWWN(portWwn);
    // The controller key is the storage key plus the normalized node WWN, so a second port on the
    // same node reuses the existing controller instead of adding a duplicate.
    Controller.ControllerKey controllerKey = new Controller.ControllerKey(storage.getKey(), nodeWwn);
    Controller controller = storage.getControllers().get(controllerKey);
    if (controller == null) {
      controller = storage.createController(nodeWwn);
      storage.getControllers().add(controller);
    }

    if (!WwnUtil.isValidWWN(portWwn)) {
      LOG.info(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage, "Skipping illegal node wwn: " +  portWwn));
      return;
    }

    StoragePort storagePort = controller.createPort(portWwn);
    controller.getPorts().add(storagePort);
    // The storage node records the port key as well, so the node and the controller both refer to
    // the same port.
    storageNode.getPortKeys().add(storagePort.getKey());
    // The port name is "controller:port", e.g. controller "n1" and port "e0a" give "n1:e0a".
    storagePort.setName(String.join(":", controllerName, portName).trim());
    storagePort.setController(controllerName);
  }

  static boolean isMetroClusterConfigured(ZapiCluster cluster) {
    // Clusters older than 8.3 always report false, whatever their configuration state says.
    if (cluster.lessThan("8.3")) {
      return false;
    }

    // StringUtils.equals is null-safe, so a missing state gives false, and the match is
    // case-sensitive, so only the exact lower-case "configured" counts.
    return StringUtils.equals("configured", cluster.getLocalConfigurationState());
  }

  /**
   * Both lookup maps are replaced at the start, so steps that read them must run after this and
   * see only the SVMs from this call.
   */
  static void transformSvms(Context ctx) throws SchemaException {
    ctx.nameToSvm = new HashMap<>();
    ctx.aggrNameToVServerKeys = new HashMap<>();
    for (ZapiVServer vServer : ctx.cluster.getVServers()) {
      String svmName = vServer.getName();
      // Each SVM is created from the vServer UUID and name, and the SVM's key is what the
      // aggregate index stores.
      StorageVirtualMachine svm = ctx.storage.createSvm(vServer.getUuid(), svmName);
      ctx.storage.getSvms().add(svm);
      svm.setComment(vServer.getComment());
      svm.setState(vServer.getState());
      svm.setType(vServer.getType());
      Integer volLimit = null;
      // A max-vols value that is not a number leaves the volume limit null instead of failing the
      // SVM.
      try {
        // Integer.parseInt also throws NumberFormatException on null, so a missing max-vols value
        // likewise leaves the limit null.
        volLimit = Integer.parseInt(vServer.getMaxVols());
      } catch (NumberFormatException ignored) {}
      svm.setInternalVolumeLimit(volLimit);

      svm.setIpSpace(vServer.getIpspace());
      // Protocols come from a comma list, e.g. "nfs,cifs,iscsi" adds three entries.
      svm.getAllowedProtocols().addAll(Arrays.asList(StringUtils.split(vServer.getAllowedProtos(), ',')));
      // If two vServers share a name, the later one wins this lookup.
      ctx.nameToSvm.put(svmName, svm);

      // StringUtils.split drops empty tokens, e.g. "a1,,a2" gives two aggregate names. An
      // aggregate listed by several SVMs collects all of their keys.
      String[] aggrNames = StringUtils.split(vServer.getAggrNames(), ',');
      for (String aggrName : aggrNames) {
        // Each aggregate gets a set of SVM keys, so the same SVM listing an aggregate twice is
        // recorded once.
        Set<StorageVirtualMachine.StorageVirtualMachineKey> vsmKeys = ctx.aggrNameToVServerKeys.computeIfAbsent(aggrName, k -> new HashSet<>());
        vsmKeys.add(svm.getKey());
      }
    }
  }

  static void transformIscsiNodes(Context ctx) throws SchemaException {

    Map<String, Map<String, Collection<ZapiIscsiInterface>>> vServerToPortalGroupToLifs = new HashMap<>();
    Map<String, Map<String, Collection<ZapiIscsiSession>>> vServerToPortalGroupToSessions = new HashMap<>();
    Map<String, String> initiatorNodeToAlias = new HashMap<>();
    for (ZapiIscsiInitiator initiator : ctx.cluster.getIscsiInitiators()) {
      // If two initiators report the same node name, the alias from the later one is kept.
      initiatorNodeToAlias.put(initiator.getNode(), initiator.getAliasName());
    }

    ZapiIscsiPortalGroups portalGroups = ctx.cluster.getPortalGroups();
    ZapiIscsiInterfaces iscsiInterfaces = ctx.cluster.getIscsiInterfaces();
    // Build up a structure to lookup an interface based on the vServer name and the portal group name
    for (ZapiIscsiInterface iscsiInterface : iscsiInterfaces) {
      // Portal group names are trimmed here so they match the trimmed names looked up below.
      vServerToPortalGroupToLifs.computeIfAbsent(iscsiInterface.getvServer(), k -> new HashMap<>()).
          computeIfAbsent(iscsiInterface.getTpGroupName().trim(), k -> new ArrayList<>()).
          add(iscsiInterface);
    }

    for (ZapiIscsiSession zapiISCSISession : ctx.cluster.getIscsiSessions()) {
      // StringUtils.trim is null-safe, so a session with no portal group name is filed under a
      // null key instead of failing.
      vServerToPortalGroupToSessions.computeIfAbsent(zapiISCSISession.getvServer(), k -> new HashMap<>()).
          computeIfAbsent(StringUtils.trim(zapiISCSISession.getTpGroupName()), k -> new ArrayList<>())
          .add(zapiISCSISession);
    }

    // For every storage.  Get the iscsi vservers.  Create an iscsi target node for the vServer
    Map<String, ISCSITargetNode> zapiVServerNameToIscsiTargetNode = new HashMap<>();
    for (ZapiIscsiService zapiIscsiService : ctx.cluster.getIscsiServices()) {
      // Services that are not reported available (false or null) get no target node. Their portal
      // groups, sessions and security entries are then skipped.
      if (Boolean.TRUE != zapiIscsiService.getAvailable()) {
        continue;
      }

      // The target node takes its name from the service's node, and sessions created below use
      // that name as their target.
      ISCSITargetNode iscsiTargetNode = ctx.storage.createISCSITargetNode(zapiIscsiService.getNode());
      ctx.storage.getISCSINodes().add(iscsiTargetNode);
      iscsiTargetNode.setType(ISCSINode.ISCSINodeType.Target);
      iscsiTargetNode.setIscsiNodeAlias(zapiIscsiService.getAlias());

    // One target node per vServer; a later service for the same vServer replaces the earlier one
    // here.
    zapiVServerNameToIscsiTargetNode.put(zapiIscsiService.getVServer(), iscsiTargetNode);
    }

    // For every vServer, there is a portal group that has an ip address and for each ipaddress with a portal group a NIC
    // There is a target node with an ipaddress.  There is a connection that says between which ipaddresses, the connection exists.
    for (ZapiIscsiPortalGroup zapiISCSIPortalGroup : portalGroups) {

      String vServerName = zapiISCSIPortalGroup.getVServer();
      // Some of these names might have spaces in them
      String portalGroupName = StringUtils.trim(zapiISCSIPortalGroup.getPortalGroup());

      // Lookup is by vServer name, so only portal groups of vServers whose service was available
      // reach the code below.
      ISCSITargetNode iscsiTargetNode = zapiVServerNameToIscsiTargetNode.get(vServerName);
      // A portal group is only created for a vServer that has a target node.
      if (iscsiTargetNode == null) {
        continue;
      }

      ISCSINetworkPortalGroup iscsiNetworkPortalGroup = ctx.storage.createISCSIPortalGroup(portalGroupName, zapiISCSIPortalGroup.getTag().toString());
      ctx.storage.getISCSIPortalGroups().add(iscsiNetworkPortalGroup);

      // Example: an interface on vServer "vs1" with group " pg1 " was indexed under "vs1" and
      // "pg1", so it matches the trimmed portal group "pg1" here.
      if (vServerToPortalGroupToLifs.containsKey(vServerName) && vServerToPortalGroupToLifs.get(vServerName).containsKey(portalGroupName)) {
        for (ZapiIscsiInterface zapiISCSIPortalGroupToLIF : vServerToPortalGroupToLifs.get(vServerName).get(portalGroupName)) {
          //Create TargetPortal for PortalGroup
          ISCSINetworkPortal iscsiNetworkPortal =
              iscsiNetworkPortalGroup.createTargetPortal(zapiISCSIPortalGroupToLIF.getIpAddress(), Integer.parseInt(zapiISCSIPortalGroupToLIF.getIpPort()));
          iscsiNetworkPortalGroup.getIscsiPortals().add(iscsiNetworkPortal);
          // Associate NIC with each target portal
          iscsiNetworkPortal.setNIC(zapiISCSIPortalGroupToLIF.getInterfaceName().trim());
        }
      }

      if (vServerToPortalGroupToSessions.containsKey(vServerName) && vServerToPortalGroupToSessions.get(vServerName).containsKey(portalGroupName)) {
        for (ZapiIscsiSession zapiISCSISession : vServerToPortalGroupToSessions.get(vServerName).get(portalGroupName)) {
          // A session is keyed by initiator name, target node name and portal group key, tying it
          // to the portal group just created.
          ISCSISession iscsiSession = iscsiTargetNode
              .createISCSISession(zapiISCSISession.getInitiatorNodeName(), iscsiTargetNode.getIscsiNodeName(), iscsiNetworkPortalGroup.getKey());
          iscsiTargetNode.getISCSISessions().add(iscsiSession);

          // This map is added once per session, not once per portal group.
          iscsiTargetNode.getISCSIPortalGroupMaps()
              .add(iscsiTargetNode.createISCSIPortalGroupMap(iscsiNetworkPortalGroup.getKey(), iscsiTargetNode.getIscsiNodeName()));

          // The session alias is the initiator node name itself. The alias looked up from the
          // initiator list goes onto the initiator node below.
          iscsiSession.setInitiatorNodeAlias(zapiISCSISession.getInitiatorNodeName());
          iscsiSession.setInitiatorSessionId(zapiISCSISession.getInitiatorSessionId());
          // The numeric target session ID is stored as text, e.g. 5 becomes "5".
          iscsiSession.setTargetSessionId(Integer.toString(zapiISCSISession.getTargetSessionId().intValue()));
          iscsiSession.setMaxNumberOfConnections(zapiISCSISession.getMaxConnections());
          // This counts every connection, including ones skipped below for having no remote IP.
          iscsiSession.setNumberOfConnections(zapiISCSISession.getIscsiSessionConnections().size());

          for (ZapiIscsiSessionConnection zapiISCSISessionConnection : zapiISCSISession.getIscsiSessionConnections()) {

            String ipAddresses = zapiISCSISessionConnection.getRemoteIpAddress();
            // A connection with no remote IP also contributes no security method.
            if (StringUtils.isEmpty(ipAddresses)) {
              continue;
            }
            for (String ipAddress : ipAddresses.split(",")) {
              if (StringUtils.isNotBlank(ipAddress)) {
                iscsiSession.getIPs().add(ipAddress.trim());
              }
            }

            // The match is case-sensitive, so only lower-case "chap" and "none" are recognised.
            switch (zapiISCSISessionConnection.getAuthenticationMethod()) {
            case "chap":
              iscsiSession.getSecurity().add(ISCSISession.ISCSISecurity.CHAP);
              break;
            case "none":
              iscsiSession.getSecurity().add(ISCSISession.ISCSISecurity.NONE);
              break;
            // Methods other than chap and none add no security value.
            default:
            }
          }

          // An initiator node is created for each session, so an initiator in several sessions is
          // created once per session.
          ISCSIUnKnownNode iscsiUnKnownNode = ctx.storage.getParent().createISCSIInitiatorNode(zapiISCSISession.getInitiatorNodeName());
          // Initiator nodes are added to the storage's parent's node list, not to the storage
          // itself.
          ctx.storage.getParent().getNodes().add(iscsiUnKnownNode);
          iscsiUnKnownNode.setType(ISCSINode.ISCSINodeType.Initiator);
          String nodeName = zapiISCSISession.getInitiatorNodeName();
          String nodeAlias = initiatorNodeToAlias.get(nodeName);
          // An initiator with no known alias gets an empty alias, never null.
          String initiatorAlias = StringUtils.isNotEmpty(nodeAlias) ? nodeAlias : "";
          iscsiUnKnownNode.setIscsiNodeAlias(initiatorAlias);
        }
      }
    }

    // Authentication entries, only for vServers that have an iSCSI target node
    for (ZapiIscsiSecurityEntry zapiISCSISecurityEntry : ctx.cluster.getIscsiSecurityEntries()) {
      String vServerName = zapiISCSISecurityEntry.getvServer();
      // Entries for vServers without an available iSCSI service are ignored.
      if (!zapiVServerNameToIscsiTargetNode.containsKey(vServerName)) {
        continue;
      }

      // One authentication entry is made per security entry, keyed by initiator and vServer name.
      ISCSIAuthentication iscsiAuthentication = ctx.storage.createISCSIAuthentication(zapiISCSISecurityEntry.getInitiator(), vServerName);
      ctx.storage.getAuthInfo().add(iscsiAuthentication);
      iscsiAuthentication.setInboundKeyword(stringOrEmpty(zapiISCSISecurityEntry.getUserName()));
      iscsiAuthentication.setOutboundKeyword(stringOrEmpty(zapiISCSISecurityEntry.getOutboundUserName()));
    }
  }

  /**
   * Maps null to "" so keywords are never null.
   */
  private static String stringOrEmpty(String str) {
    // An empty string passes through unchanged, so in practice only null is replaced.
    return StringUtils.isNotEmpty(str) ? str : "";
  }

}
