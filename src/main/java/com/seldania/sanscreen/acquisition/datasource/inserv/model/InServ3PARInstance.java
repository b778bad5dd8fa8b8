/*
 * Models one storage array as an "Inserv" XML node keyed by its serial number, holding scalar
 * properties and one container per kind of child object. Builders add children through the
 * createAndAdd methods, each of which constructs the child with this instance as its parent and
 * registers it in the matching container. When marshalled, the attributes carry the scalar fields
 * plus a chunklet total derived from the virtual volumes. The children follow as a hand-written
 * Licenses block and then each container's elements in a fixed order, some preceded by an XML
 * comment block. Inspire3PARInstanceKey provides value equality and ordering by serial number.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.common.XmlUtils;
import com.seldania.sanscreen.acquisition.datasource.inserv.builders.Utils;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents root of 3PARInstance-specific object model
 */
public class InServ3PARInstance extends XMLNode<InServ3PARModelRoot> {

    public static final String V2_3_1 = "2.3.1";
    public static final String V3_3_1 = "3.3.1";

    /**
     * Set in the constructor from the validated serial number and never reassigned.
     */
    private final Inspire3PARInstanceKey key;
    private String ip;
    private String id;
    private String name;
    private String model;
    private int numNodes;
    private int masterNode;
    private String releaseVersion;
    /**
     * All four stay null until set, and are marshalled as whatever value they hold.
     */
    private Capacity totalCapacity, allocatedCapacity, freeCapacity, failedCapacity;
    /**
     * Callers fill this through the list returned by getLicensedFeatures, and its insertion order
     * is the order the License elements are written.
     */
    private final List<String> licensedFeatures = new LinkedList<String>();
    /**
     * Has no setter of its own; only setModel assigns it, deriving it from the model string.
     */
    private int chunkletSizeMB;
    /**
     * Records whether the adaptive optimization command has been run; it starts false until a
     * caller sets it.
     */
    private boolean ranAdaptiveOptimizationCommand = false;
    private String patchLevel;

    // container objects for tracking children:
    private final VirtualVolumes virtualVolumes;
    /**
     * Each container is created in the constructor with this instance as its parent and lives as
     * long as the instance does.
     */
    private final LogicalDisks logicalDisks;
    private final PhysicalDisks physicalDisks;
    private final InservPorts ports;
    private final VLUNs vluns;
    private final CPGs cpgs;
    private final AdaptiveOptimizationConfigurations aoConfigurations;
    private final FreeCapacities freeCapacities;
    private final Nodes nodes;
    private final Users users;
    private final RemoteCopies remoteCopies;

    protected InServ3PARInstance(InServ3PARModelRoot parent, String serialNumber) throws SchemaException {

        super(parent, "Inserv");

        // The serial is checked before the key is built, so every instance has a non-empty serial;
        // a null or empty serial aborts with a SchemaException naming the node.
        if ((serialNumber == null) || (serialNumber.length() == 0)) {
            throw new SchemaException(this.getNodeName() + " Type requires non-null id");
        }

        this.key = new Inspire3PARInstanceKey(serialNumber);

        // The containers must exist before any createAndAdd call, which is why all of them are
        // built eagerly here.
        this.virtualVolumes = new VirtualVolumes(this);
        this.logicalDisks = new LogicalDisks(this);
        this.physicalDisks = new PhysicalDisks(this);
        this.ports = new InservPorts(this);
        this.vluns = new VLUNs(this);
        this.cpgs = new CPGs(this);
        this.aoConfigurations = new AdaptiveOptimizationConfigurations(this);
        freeCapacities = new FreeCapacities(this);
        nodes = new Nodes(this);
        users = new Users(this);
        remoteCopies = new RemoteCopies(this);
    }

    @Override
    public Inspire3PARInstanceKey getKey() {
        return key;
    }

    /**
     * Each createAndAdd method follows the same pattern: build the child with this instance as its
     * parent, add it to its container, and return it so the caller can fill in its fields.
     */
    public VirtualVolume createAndAddVirtualVolume(int id) throws SchemaException {
        VirtualVolume vv = new VirtualVolume(this, id);
        getVirtualVolumes().add(vv);
        return vv;
    }

    public LogicalDisk createAndAddLogicalDisk(int id) throws SchemaException {
        LogicalDisk ld = new LogicalDisk(this, id);
        getLogicalDisks().add(ld);
        return ld;
    }

    public PhysicalDisk createAndAddPhysicalDisk(int id) throws SchemaException {
        PhysicalDisk disk = new PhysicalDisk(this, id);
        getPhysicalDisks().add(disk);
        return disk;
    }

    public InservPort createAndAddPort(int node, int slot, int port) throws SchemaException {
        InservPort inservPort = new InservPort(this, node, slot, port);
        getPorts().add(inservPort);
        return inservPort;
    }

    public VLUN createAndAddVLUN(int lun,
                                 String host,
                                 String wwn,
                                 int node,
                                 int slot,
                                 int port) throws SchemaException {
        VLUN vlun = new VLUN(this, lun, host, wwn, node, slot, port);
        getVluns().add(vlun);
        return vlun;
    }

    public CPG createAndAddCPG(int id) throws SchemaException {
        CPG cpg = new CPG(this, id);
        getCPGs().add(cpg);
        return cpg;
    }

    public AdaptiveOptimizationConfiguration createAndAddAOConfiguration(int id)
            throws SchemaException {
        AdaptiveOptimizationConfiguration aoConfig = new AdaptiveOptimizationConfiguration(this,
                id);
        getAdaptiveOptimizationConfigurations().add(aoConfig);
        return aoConfig;
    }

    public FreeCapacity createAndAddFreeCapacity(PhysicalDisk.DeviceType deviceType,
                                                 LogicalDisk.RaidType raidType) throws SchemaException {
        FreeCapacity freeCapacity = new FreeCapacity(this, deviceType, raidType);
        getFreeCapacities().add(freeCapacity);
        return freeCapacity;
    }

    public Node createAndAddNode(int id,
                                 String name) throws SchemaException {
        Node node = new Node(this, id, name);
        getNodes().add(node);
        return node;
    }

    /**
     * Unlike the other factory methods, this one and createAndAddRemoteCopy declare no
     * SchemaException and add straight to the field instead of going through a getter.
     */
    public User createAndAddUser(String name) {
        User user = new User(this, name);
        users.add(user);
        return user;
    }

    public RemoteCopy createAndAddRemoteCopy(String localVirtualVolumeName,
                                             String remoteVirtualVolumeName,
                                             String localVirtualVolumeID,
                                             String targetStorageName) {
        RemoteCopy remoteCopy = new RemoteCopy(this,
                localVirtualVolumeName,
                remoteVirtualVolumeName,
                localVirtualVolumeID,
                targetStorageName);
        remoteCopies.add(remoteCopy);
        return remoteCopy;
    }

    public String getSerialNumber() {
        return getKey().getSerialNumber();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
        // Setting the model also recomputes chunkletSizeMB, overwriting any earlier value; a later
        // call with another model changes both fields.
        this.chunkletSizeMB = Utils.getChunkletSizeMBFromModel(model);
    }

    public int getChunkletSizeMB() {
        return chunkletSizeMB;
    }

    public int getNumNodes() {
        return numNodes;
    }

    public void setNumNodes(int numNodes) {
        this.numNodes = numNodes;
    }

    public int getMasterNode() {
        return masterNode;
    }

    public void setMasterNode(int masterNode) {
        this.masterNode = masterNode;
    }

    public Capacity getTotalCapacity() {
        return totalCapacity;
    }

    public void setTotalCapacity(Capacity totalCapacity) {
        this.totalCapacity = totalCapacity;
    }

    public Capacity getAllocatedCapacity() {
        return allocatedCapacity;
    }

    public void setAllocatedCapacity(Capacity allocatedCapacity) {
        this.allocatedCapacity = allocatedCapacity;
    }

    public Capacity getFreeCapacity() {
        return freeCapacity;
    }

    public void setFreeCapacity(Capacity freeCapacity) {
        this.freeCapacity = freeCapacity;
    }

    public Capacity getFailedCapacity() {
        return failedCapacity;
    }

    public void setFailedCapacity(Capacity failedCapacity) {
        this.failedCapacity = failedCapacity;
    }

    public String getReleaseVersion() {
        return releaseVersion;
    }

    public void setReleaseVersion(String releaseVersion) {
        this.releaseVersion = releaseVersion;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public VirtualVolumes getVirtualVolumes() {
        return virtualVolumes;
    }

    public LogicalDisks getLogicalDisks() {
        return logicalDisks;
    }

    public PhysicalDisks getPhysicalDisks() {
        return physicalDisks;
    }

    public InservPorts getPorts() {
        return ports;
    }

    public VLUNs getVluns() {
        return vluns;
    }

    public CPGs getCPGs() {
        return cpgs;
    }

    public Nodes getNodes() {
        return nodes;
    }

    public Users getUsers() {
        return users;
    }

    public RemoteCopies getRemoteCopies() {
        return remoteCopies;
    }

    public AdaptiveOptimizationConfigurations getAdaptiveOptimizationConfigurations() {
        return aoConfigurations;
    }

    /**
     * Returns the list itself rather than a copy, so whatever the caller adds appears in the
     * Licenses output.
     */
    public List<String> getLicensedFeatures() {
        return licensedFeatures;
    }

    public boolean isAdaptiveOptimizationCommandRun() {
        return ranAdaptiveOptimizationCommand;
    }

    public void setAdaptiveOptimizationCommandRun(boolean ranAdaptiveOptimizationCommand) {
        this.ranAdaptiveOptimizationCommand = ranAdaptiveOptimizationCommand;
    }

    public FreeCapacities getFreeCapacities() {
        return freeCapacities;
    }

    public String getPatchLevel() {
        return patchLevel;
    }

    public void setPatchLevel(String patchLevel) {
        this.patchLevel = patchLevel;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "sn", getSerialNumber());
        addAttribute(writer, "ip", ip);
        addAttribute(writer, "id", id);
        addAttribute(writer, "name", name);
        addAttribute(writer, "model", model);
        addAttribute(writer, "nodes", numNodes);
        addAttribute(writer, "master", masterNode);
        addAttribute(writer, "releaseVersion", releaseVersion);
        addAttribute(writer, "patchLevel", patchLevel);
        addAttribute(writer, "totalCapacity", totalCapacity);
        addAttribute(writer, "allocatedCapacity", allocatedCapacity);
        addAttribute(writer, "freeCapacity", freeCapacity);
        addAttribute(writer, "failedCapacity", failedCapacity);
        // Summed as a long across every virtual volume at marshall time and never cached, so it
        // reflects the volumes present when writing; for example, volumes using 40 and 60
        // chunklets give chunkletsUsed 100.
        long totalChunkletsUsedByVolumes = 0;
        for (VirtualVolume vv : virtualVolumes.values()) {
            totalChunkletsUsedByVolumes += vv.getPhysicalDiskMap().getTotalChunklets();
        }
        addAttribute(writer, "chunkletsUsed", totalChunkletsUsedByVolumes);
        addAttribute(writer, "chunkletSizeMB", chunkletSizeMB);
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        String nodeName;
        // Licenses
        {
            nodeName = "Licenses";
            addTabulation(writer, tabs);
            writer.append("<").append(nodeName).append(">").append(lineSeperator);
            for (String license : licensedFeatures) {
                addTabulation(writer, tabs + 1);
                writer.append("<").append("License").append(">");
                writer.append(XmlUtils.escapeContent(license));
                writer.append("</").append("License").append(">").append(lineSeperator);
            }
            addTabulation(writer, tabs);
            writer.append("</").append(nodeName).append(">").append(lineSeperator);
        }

        // Only ports, physical disks, logical disks, virtual volumes and nodes get a comment block
        // before their element, and that block is written even when the container holds no
        // comments.
        addComment(writer, tabs, ports.getComments(), true);
        addAllChildrenUnderNode(writer, "Ports", ports.values(), tabs);
        addComment(writer, tabs, physicalDisks.getComments(), true);
        addAllChildrenUnderNode(writer, "PhysicalDisks", physicalDisks.values(), tabs);
        addComment(writer, tabs, logicalDisks.getComments(), true);
        addAllChildrenUnderNode(writer, "LogicalDisks", logicalDisks.values(), tabs);
        addAllChildrenUnderNode(writer, "CPGs", cpgs.values(), tabs);
        addComment(writer, tabs, virtualVolumes.getComments(), true);
        addAllChildrenUnderNode(writer, "VirtualVolumes", virtualVolumes.values(), tabs);
        addAllChildrenUnderNode(writer, "VLUNs", vluns.values(), tabs);
        addAllChildrenUnderNode(writer,
                "AdaptiveOptimizationConfigurations",
                aoConfigurations.values(),
                tabs);
        addAllChildrenUnderNode(writer, "FreeCapacities", freeCapacities.values(), tabs);
        addComment(writer, tabs, nodes.getComments(), true);
        addAllChildrenUnderNode(writer, "Nodes", nodes.values(), tabs);
        addAllChildrenUnderNode(writer, "Users", users.values(), tabs);
        addAllChildrenUnderNode(writer, "RemoteCopies", remoteCopies.values(), tabs);
    }

    /**
     * In multiline mode, each text starts on its own line one tab deeper, and the closing marker
     * sits on a new line at the original indent. Otherwise the texts are concatenated on one line
     * with no separator. For example, tabs 1, texts "a" and "b", multiline gives the opening
     * marker at depth 1, "a" and "b" on lines at depth 2, then the closing marker at depth 1.
     */
    private void addComment(Writer writer,
                            int tabs,
                            String[] comments,
                            boolean multiline) throws IOException {
        addTabulation(writer, tabs);
        writer.append("<!-- ");

        // Null comments produce an empty XML comment rather than skipping the output.
        if (comments != null) {
            for (String comment : comments) {
                if (multiline) {
                    writer.append(lineSeperator);
                    addTabulation(writer, tabs + 1);
                }
                writer.append(comment);
            }
        }

        if (multiline) {
            writer.append(lineSeperator);
            addTabulation(writer, tabs);
        }

        writer.append(" -->").append(lineSeperator);
    }

    /**
     * Identifies an instance by serial number alone, with no other field taking part.
     */
    public static class Inspire3PARInstanceKey implements Key<Inspire3PARInstanceKey> {

        private final String serialNumber;

        public Inspire3PARInstanceKey(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Inspire3PARInstanceKey inspire3PARInstanceKey = (Inspire3PARInstanceKey) o;

            // Equality is null-safe: two null serials are equal, while a null and a non-null
            // serial are not.
            return !(serialNumber != null
                    ? !serialNumber.equals(inspire3PARInstanceKey.serialNumber)
                    : inspire3PARInstanceKey.serialNumber != null);

        }

        @Override
        public int hashCode() {
            return serialNumber != null ? serialNumber.hashCode() : 0;
        }

        @Override
        public int compareTo(Inspire3PARInstanceKey o) {
            // Uses plain String ordering, so serials compare character by character; for example,
            // "10" sorts before "9".
            return getSerialNumber().compareTo(o.getSerialNumber());
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        @Override
        public String toString() {
            // Prints the bare serial number, which FreeCapacityKey.toString uses as the first part
            // of its text.
            return serialNumber;
        }
    }
}
