/*
 * Fills the cluster's node map and then queries each node for details. One status command, chosen
 * by OneFS version, is parsed into the node map. The loop then walks that map and issues per-node
 * commands for external IPs and model, plus a drive build for nodes that have disks. The status
 * parse must run before the loop, because the loop only visits nodes the parse put into the map.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.stream;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.IsilonNodeBuilder;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonNode;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.IOException;

/**
 * Builds the model layer out of isilon CLI output inputstream(s)
 *
 */
class IsilonNodeStreamBuilder {

   // TODO: UT
   /**
    * Builds the collection of isilon node model objects out of isilon CLI
    * output inputstream(s)
    */
   static void build (IsilonCluster cluster, IsilonSshClient sshClient) throws DataSourceErrorException, IOException {
      // The command is chosen once, and its string form is passed to the parser along with the
      // reader.
      IsilonCommand.Command statusCommand = cluster.isRunningOneFsV8OrGreater() ? IsilonCommand.Command.ISI_V8_NODE_STATUS : IsilonCommand.Command.ISI_NODE_STATUS;
      // try-with-resources closes the status reader before any per-node command is sent on the
      // same client.
      try (IsilonCLIReader reader = new IsilonCLIReader(sshClient.executeIsilonCommandWithStreamReader(statusCommand))) {
         IsilonNodeBuilder.parseNodeStatus(reader, cluster, statusCommand.toString());
      }

      // If the status output yields no nodes, the loop body never runs and no per-node commands
      // are issued.
      for (IsilonNode.IsilonNodeKey nodeKey : cluster.getNodes().keySet()) {
         IsilonNode node = cluster.getNodes().get(nodeKey);
         setExternalIPAddresses(node, sshClient);
         setModel(node, sshClient);
         // Diskless nodes get no drive query; all other nodes add their drives through
         // IsilonDriveStreamBuilder.
         if (!node.isDiskless()) {
            IsilonDriveStreamBuilder.build(cluster, sshClient, node);
         }
      }
   }

   private static void setModel (IsilonNode node, IsilonSshClient sshClient) throws DataSourceErrorException {
     // Only the first output line is kept as the model, and one command is sent per node.
     node.setModel(sshClient.getFirstLine(IsilonCommand.Command.GET_NODE_MODELS, node.getNodeID()));
   }

   private static void setExternalIPAddresses (IsilonNode node, IsilonSshClient sshClient) throws DataSourceErrorException {
      // The node ID is the command argument, and only the first output line is handed to the IP
      // parser.
      String ipAddresses = sshClient.getFirstLine(IsilonCommand.Command.GET_NODE_EXTERNAL_IPS, node.getNodeID());
      IsilonNodeBuilder.parseExternalIpAddresses(ipAddresses, node);
   }

}
