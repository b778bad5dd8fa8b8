package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a single Isilon node in a cluster.
 */
public class IsilonNode extends XMLNode<IsilonCluster> {
    private final IsilonNodeKey key;
    private final IsilonDrives drives;
    private Integer logicalNodeNumber;
    private String nodeName;
    private String nodeIP;
    private IsilonDiskPool.IsilonDiskPoolKey diskPoolKey;
    private String health;
    private String model;
    private Boolean diskless;
    private String nodeSerialNumber;
    private List<String> externalIPAddresses;

    /**
     * Package-private, so nodes are built through the cluster. The node id fixes the key for the
     * node's lifetime. Drives and the external address list start empty, so their getters never
     * return null.
     */
    IsilonNode(IsilonCluster parent, int nodeId) {
        super(parent, IsilonNode.class.getSimpleName());
        this.key = new IsilonNodeKey(nodeId);
        this.drives = new IsilonDrives(this);
        this.externalIPAddresses = new ArrayList<String>();
    }

    /**
     * Gets the node's serial number.
     *
     * @return the node's serial number
     */
    public String getNodeSerialNumber() {
        return nodeSerialNumber;
    }

    /**
     * Sets the node's serial number.
     *
     * @param nodeSerialNumber the node's serial number
     */
    public void setNodeSerialNumber(final String nodeSerialNumber) {
        this.nodeSerialNumber = nodeSerialNumber;
    }

    /**
     * Gets the name of this node.
     *
     * @return the node's name
     */
    public String getIsilonNodeName() {
        return nodeName;
    }

    /**
     * Sets the name of this node.
     *
     * @param nodeName the node's name
     */
    public void setIsilonNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * gets the health, string representation.
     */
    public String getHealth() {
        return health;
    }

    /**
     * Sets the health, string representation.
     *
     * @param health node health
     */
    public void setHealth(String health) {
        this.health = health;
    }

    /**
     * Gets the disk pool key.
     *
     * @return the disk pool key
     */
    public IsilonDiskPool.IsilonDiskPoolKey getDiskPoolKey() {
        return diskPoolKey;
    }

    /**
     * Sets the disk pool key.
     *
     * @param diskPoolKey disk pool key
     */
    public void setDiskPoolKey(IsilonDiskPool.IsilonDiskPoolKey diskPoolKey) {
        this.diskPoolKey = diskPoolKey;
    }

    /**
     * Returns the node IP.
     *
     * @return node ip
     */
    public String getNodeIP() {
        return nodeIP;
    }

    /**
     * Sets the node IP.
     *
     * @param nodeIP node ip
     */
    public void setNodeIP(String nodeIP) {
        this.nodeIP = nodeIP;
    }

    /**
     * Returns the logical node number.
     *
     * @return the logical node number
     */
    public Integer getLogicalNodeNum() {
        return logicalNodeNumber;
    }

    /**
     * Sets the node logical number.
     *
     * @param logicalNodeNumber the logical node number
     */
    public void setLogicalNodeNumber(Integer logicalNodeNumber) {
        this.logicalNodeNumber = logicalNodeNumber;
    }

    /**
     * Returns the node id.
     *
     * @return node id.
     */
    public Integer getNodeID() {
        return key.nodeId;
    }

    /**
     * Creates a new drive, under this node, with the specified bay number.
     *
     * @param bayNum bay number.
     * @return drive
     */
    public IsilonDrive createDrive(String bayNum) {
        // Each call builds a new drive with this node as parent. Calling twice with the same bay
        // number gives two separate objects.
        return new IsilonDrive(this, bayNum);
    }

    /**
     * Returns the drives.
     *
     * @return drives
     */
    public IsilonDrives getDrives() {
        return drives;
    }

    /**
     * Returns the model number.
     *
     * @return the model
     */
    public String getModel() {
        return model;
    }

    /**
     * Sets the model number.
     *
     * @param model model
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Returns a list of alternative external IP Addresses.
     *
     * @return external IP addresses
     */
    public List<String> getExternalIPAddresses() {
        // Returns the field itself, not a copy. Addresses added through it are the ones marshalled
        // as ExternalIPAddress elements.
        return externalIPAddresses;
    }

    /**
     * Returns true if this node has NO Disks.
     *
     * @return returns true if this node is diskless
     */
    public Boolean isDiskless() {
        return diskless;
    }

    /**
     * Sets the diskless flag.
     *
     * @param diskless should isilon node show diskless
     */
    public void setDiskless(Boolean diskless) {
        this.diskless = diskless;
    }

    @Override
    public IsilonNodeKey getKey() {
        return key;
    }

    /**
     * Child order in the output follows these calls: base children, then one ExternalIPAddress
     * element per address, then the Drives wrapper.
     */
    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        super.marshallChildren(writer, tabs);
        marshallOtherIPs(writer, tabs);
        addAllChildrenUnderNode(writer, "Drives", drives.values(), tabs);
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        // LNN comes from the settable logical number, while NodeID comes from the key. The two can
        // differ and are written separately.
        addAttribute(writer, "LNN", logicalNodeNumber);
        addAttribute(writer, "NodeID", key.nodeId);
        addAttribute(writer, "NodeName", nodeName);
        addAttribute(writer, "NodeIP", nodeIP);
        addAttribute(writer, "NodeSerialNumber", nodeSerialNumber);
        addAttribute(writer, "MemberOfDiskPool", diskPoolKey == null ? null : diskPoolKey.getName());
        addAttribute(writer, "Model", model);
        // Written through isDiskless(), which returns the Boolean as stored. It stays null until
        // setDiskless is called.
        addAttribute(writer, "IsDiskless", isDiskless());
    }

    /**
     * Marshall the external IP addresses, one element per address.
     *
     * @param tabs number of tabs ta insert
     * @param writer writer
     * @throws IOException
     * @throws SchemaException
     */
    protected final void marshallOtherIPs(Writer writer, int tabs) throws IOException, SchemaException {
        // Writes nothing when the list is empty. Otherwise it writes one self-closing element per
        // address, each on its own line at the given indentation.
        if (!externalIPAddresses.isEmpty()) {
            for (String address : externalIPAddresses) {
                addTabulation(writer, tabs);
                writer.append("<ExternalIPAddress address=\"").append(address).append("\" />").append(lineSeperator);
            }
        }
    }

    /**
     * Isilon node key.
     */
    public static final class IsilonNodeKey implements Key<IsilonNodeKey> {
        private final Integer nodeId;

        /**
         * The int is boxed here, so nodeId is never null. That lets equals, hashCode and compareTo
         * dereference it directly.
         */
        public IsilonNodeKey(int nodeId) {
            this.nodeId = nodeId;
        }

        public int getNodeId() {
            return nodeId;
        }

        @Override
        public String toString() {
            return nodeId.toString();
        }

        @Override
        public int compareTo(IsilonNodeKey o) {
            // Orders numerically, so node 2 sorts before node 10, unlike a comparison of
            // toString() values.
            return nodeId.compareTo(o.nodeId);
        }

        @Override
        public int hashCode() {
            return nodeId.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            IsilonNodeKey isilonNodeKey = (IsilonNodeKey) o;

            if (!nodeId.equals(isilonNodeKey.nodeId)) {
                return false;
            }

            return true;
        }
    }

}
