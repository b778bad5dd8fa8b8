/*
 * Builds the node list of an Isilon cluster over SSH. build runs a node status command, choosing
 * the OneFS v8 variant when the cluster reports that version, and parseNodeStatus turns each node
 * section of the output into an IsilonNode added to the cluster. Only after that pass does build
 * visit every node to fetch its external IP list and model by node ID, and hand each node that has
 * disks to an IsilonDriveBuilder. A failure to fetch one node's IPs or model is logged and the
 * loop carries on, while exceptions from the status command or the drive builder propagate to the
 * caller.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.common.IsilonCommon;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.config.IsilonConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonDiskPool;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonNode;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Keeps no state of its own; every command runs through the SSH client and configuration held by
 * the base class.
 */
public class IsilonNodeBuilder extends IsilonBaseBuilder {
    
    private static final Logger logger = Logger.getLogger(IsilonNodeBuilder.class);
    
    /**
     * Marks the first line of a node's section, for example "Node LNN:   3", needing at least one
     * whitespace character and a digit after the colon.
     */
    private static final Pattern nodeStartPattern = Pattern.compile("Node LNN:\\s+\\d+");
    
    /**
     * Constructor
     * 
     * @param client
     * @param isilonConfiguration 
     */
    public IsilonNodeBuilder(
            SSHClient client,
            IsilonConfiguration isilonConfiguration) {
        super(client, isilonConfiguration);
    }
    
    @Override
    public void build(IsilonCluster cluster) throws DataSourceErrorException, IOException {
        // The command depends on the cluster's version flag, so that flag must be set before build
        // runs; the command name goes to parseNodeStatus only for its log message.
        IsilonCommand.Command statusCommand = cluster.isRunningOneFsV8OrGreater()
                ? IsilonCommand.Command.ISI_V8_NODE_STATUS : IsilonCommand.Command.ISI_NODE_STATUS;
        IsilonCLIReader reader = IsilonCommand.execute(statusCommand, getClient(), getIsilonConfiguration());
        parseNodeStatus(reader, cluster, statusCommand.toString());
        
        // Get the external IPs, model and drives of each node
        for (IsilonNode.IsilonNodeKey nodeKey : cluster.getNodes().keySet()) {
            IsilonNode node = cluster.getNodes().get(nodeKey);
            
            // Both per-node commands are keyed by the node ID set during parsing, and each call
            // catches and logs its own failure so the remaining nodes are still processed.
            this.setExternalIPAddresses(node);
            this.setModel(node);

            // do not attempt to add drive information for diskless nodes - they have no drives!
            if (!node.isDiskless()) {
                // A fresh drive builder is made for each node, sharing this builder's client and
                // configuration.
                new IsilonDriveBuilder(getClient(), getIsilonConfiguration()).build(node);
            }
        }
    }
    
    /**
     * Parse the node status output into the nodes of the cluster.
     * 
     * @param reader
     * @param cluster
     * @param statusCommand
     * @throws IOException 
     */
    static public void parseNodeStatus(
            IsilonCLIReader reader,
            IsilonCluster cluster,
            String statusCommand) throws IOException {
        // Each pass reads one line to test for end of input, pushes it back, then skips to the
        // next node header; a node's section runs from that header to the next empty line.
        // foundANode only decides whether running out of headers is logged as unexpected output.
        Boolean foundANode = false;
        while (null != reader.readLine()) {
            // Pushing the line back lets fastForwardToLine test it as well, so a header sitting on
            // this very line is not skipped.
            reader.reuseCachedLineOnce();
            try {
            // fast forward to the start of the next node
                reader.fastForwardToLine(IsilonNodeBuilder.nodeStartPattern);
            } catch (DataSourceErrorException ex) {
                // Finding no further header after at least one node is the normal end of the
                // output, so only the no-node case is logged; either way parsing stops without
                // throwing.
                if (!foundANode) {
                    logger.error(PackageContext.getLogPrefix() + " - Output from " + statusCommand + " not as expected");
                }
                break;
            }
            // The header is pushed back again so it becomes part of the section map, which is why
            // "Node LNN" can be read from props below.
            reader.reuseCachedLineOnce();
            Map<String, String> props = reader.parseSectionToEmptyLine();

            // The node is created from its Node ID and added to the cluster before any other
            // property is set.
            IsilonNode node = cluster.createNode(IsilonCommon.getIntegerValue(props.get("Node ID"), "Node ID"));
            cluster.getNodes().add(node);
            foundANode = true;
            node.setNodeSerialNumber(props.get("Node SN"));
            node.setIsilonNodeName(props.get("Node Name"));
            node.setNodeIP(props.get("Node IP Address"));
            node.setLogicalNodeNumber(IsilonCommon.getIntegerValue(props.get("Node LNN"), "Node LNN"));
            node.setHealth(props.get("Node Health"));
            String nodeCapacity = props.get("Node Capacity");
            // A node counts as diskless when the Node Capacity line is absent or reads exactly
            // "Diskless"; build then skips its drive collection.
            node.setDiskless(nodeCapacity == null || nodeCapacity.equals("Diskless"));
            // The disk pool key comes from the first of these three labels present, in this order;
            // when none is present the key is left unset.
            if (props.containsKey("Member of Disk Pool")) {
                node.setDiskPoolKey(new IsilonDiskPool.IsilonDiskPoolKey(props.get("Member of Disk Pool")));
            } else if (props.containsKey("Member of Node Group")) {
                node.setDiskPoolKey(new IsilonDiskPool.IsilonDiskPoolKey(props.get("Member of Node Group")));
            } else if (props.containsKey("Member of Node Pools")) {
                node.setDiskPoolKey(new IsilonDiskPool.IsilonDiskPoolKey(props.get("Member of Node Pools")));
            }
        }
    }
    
    
    /**
     * Get model for node.
     * 
     * @param node 
     */
    private void setModel(IsilonNode node) {
        // UNKNOWN remains as the model when the command fails, so every node visited by build ends
        // up with a model value.
        String model = "UNKNOWN";
        try {
            model = IsilonCommand.executeGetFirstLine(
                    IsilonCommand.Command.GET_NODE_MODELS,
                    getClient(),
                    getIsilonConfiguration(),
                    node.getNodeID()
            );
        } catch (DataSourceErrorException ex) {
            logger.error(PackageContext.getLogPrefix() + " - Failed to parse GET_NODE_MODELS", ex);
        }
        node.setModel(model);
    }
    
    
    /**
     * retrieve the list of external IP addresses from the current node
     * @param node 
     */
    private void setExternalIPAddresses(IsilonNode node) {
        // Only DataSourceErrorException is caught; on failure the node's external IP list is left
        // as it was.
        try {
            String listOfIPAddresses = IsilonCommand.executeGetFirstLine(
                    IsilonCommand.Command.GET_NODE_EXTERNAL_IPS,
                    getClient(),
                    getIsilonConfiguration(),
                    node.getNodeID()
                    );
            
            // parse each IP address in turn
            parseExternalIpAddresses(listOfIPAddresses, node);
        } catch (DataSourceErrorException ex) {
            logger.error(PackageContext.getLogPrefix() + " - Failed to parse GET_NODE_EXTERNAL_IPS", ex);
        }
    }
    
    
    /**
     * parse each IP address in turn
     * 
     * @param listOfIPAddresses
     * @param node 
     */
    static public void parseExternalIpAddresses(
            String listOfIPAddresses, 
            IsilonNode node) {
        // remove the square brackets '['  ']'
        listOfIPAddresses = listOfIPAddresses.replaceAll("[\\[\\]]", "");
        // Example: "['a', 'b']" loses its brackets to give "'a', 'b'", splits on commas into "'a'"
        // and " 'b'", and each piece is trimmed and unquoted to a and b.
        String[] ipAddressArray = listOfIPAddresses.split(",");
        for (String ipAddress : ipAddressArray) {
            // Every piece is added without a check, so an empty line or "[]" yields one empty
            // entry.
            ipAddress = ipAddress.trim().replaceAll("'", "");    // get rid of '
            node.getExternalIPAddresses().add(ipAddress);
        }
    }
}
