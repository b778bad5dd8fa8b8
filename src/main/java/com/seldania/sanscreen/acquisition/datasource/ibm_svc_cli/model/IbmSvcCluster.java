/*
 * Represents one storage cluster as a node under IbmSvcRoot in the XML model tree, holding its
 * identity, addresses and location plus fifteen child collections for controllers, hosts, disks,
 * copies, maps and other parts. The constructor creates every collection empty, with this cluster
 * as parent. Callers then build child nodes through the create methods and add them to the
 * collections. Marshalling the cluster writes its attributes, then each collection under a named
 * wrapper element. The nested Key type gives the cluster its identity, and ClusterLocation with
 * its map turns strings into locations.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class IbmSvcCluster extends XMLNode<IbmSvcRoot> {
    public static final String MANY_WWNS = "many";

    /**
     * Fixed values shared by all clusters, returned unchanged by getManufacturer, getModel and
     * getFamily.
     */
    private static final String manufacturer = "IBM";

    private static final String model = "SVC";

    private static final String family = "SVC";

    private final Key key;

    private final String clusterName;

    /**
     * Insertion-ordered, so getDisplayIP's fallback and the clusterIPs attribute follow the order
     * of addClusterIP calls. An address added twice is kept once.
     */
    private final Set<String> clusterIPs = new LinkedHashSet<>();

    private final String microCodeVersion;

    private final String displayIP;

    private final String managementURL;

    private final ClusterLocation location;

    /**
     * Held only in memory; marshallAttributes does not write it.
     */
    private int statisticsFrequency;

    private boolean isFlashSystem;

    private final IbmSvcControllers ibmSvcControllers;

    private final IbmSvcHosts ibmSvcHosts;

    private final IbmSvcDrives ibmSvcDrives;

    private final IbmSvcMDiskGroups ibmSvcMDiskGroups;

    private final IbmSvcMDisks ibmSvcMDisks;

    private final IbmSvcNodes ibmSvcNodes;

    private final IbmSvcVDisks ibmSvcVDisks;

    private final IbmSvcVDiskHostMaps ibmSvcVDiskHostMaps;

    private final IbmSvcVDiskAccesses ibmSvcVDiskAccesses;

    private final IbmSvcFlashCopies ibmSvcFlashCopies;

    private final IbmSvcMirrors ibmSvcMirrors;

    private final IbmSvcVDiskExtents ibmSvcVDiskExtents;

    private final IbmSvcClusterTiers ibmSvcClusterTiers;

    private final IbmSvcEnclosures ibmSvcEnclosures;

    private final IbmSvcVDiskCopies ibmSvcVDiskCopies;

    /**
     * Package-private, so clusters are built from this package. Each child collection is created
     * here with this cluster as parent and starts empty. clusterID becomes the Key used for
     * equality and ordering.
     */
    IbmSvcCluster(IbmSvcRoot modelRoot,
                  String clusterID,
                  String clusterName,
                  String microCodeVersion,
                  String displayIP,
                  String managementURL,
                  ClusterLocation location) {
        super(modelRoot, "Cluster");
        this.key = new Key(clusterID);
        this.clusterName = clusterName;
        this.microCodeVersion = microCodeVersion;
        this.displayIP = displayIP;
        this.managementURL = managementURL;
        this.location = location;

        ibmSvcControllers = new IbmSvcControllers(this);
        ibmSvcHosts = new IbmSvcHosts(this);
        ibmSvcDrives = new IbmSvcDrives(this);
        ibmSvcMDiskGroups = new IbmSvcMDiskGroups(this);
        ibmSvcMDisks = new IbmSvcMDisks(this);
        ibmSvcNodes = new IbmSvcNodes(this);
        ibmSvcVDisks = new IbmSvcVDisks(this);
        ibmSvcVDiskHostMaps = new IbmSvcVDiskHostMaps(this);
        ibmSvcVDiskAccesses = new IbmSvcVDiskAccesses(this);
        ibmSvcFlashCopies = new IbmSvcFlashCopies(this);
        ibmSvcMirrors = new IbmSvcMirrors(this);
        ibmSvcVDiskExtents = new IbmSvcVDiskExtents(this);
        ibmSvcClusterTiers = new IbmSvcClusterTiers(this);
        ibmSvcEnclosures = new IbmSvcEnclosures(this);
        ibmSvcVDiskCopies = new IbmSvcVDiskCopies(this);
    }

    public int getStatisticsFrequency() {
        return statisticsFrequency;
    }

    public void setStatisticsFrequency(int statisticsFrequency) {
        this.statisticsFrequency = statisticsFrequency;
    }

    public String getFamily() {
        return family;
    }

    public String getModel() {
        return model;
    }

    public ClusterLocation getLocation() {
        return location;
    }

    public String getClusterName() {
        return clusterName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getMicroCodeVersion() {
        return microCodeVersion;
    }

    public String getDisplayIP() {
        // When displayIP is null, returns the first address added. If no address was added either,
        // iterator().next() throws NoSuchElementException. marshallAttributes writes the raw
        // field, not this fallback.
        return null != displayIP ? displayIP : clusterIPs.iterator().next(); // Default to the first cluster IP
    }

    public String getManagementURL() {
        return managementURL;
    }

    public boolean isFlashSystem() {
        return isFlashSystem;
    }

    public void setFlashSystem(boolean flashSystem) {
        isFlashSystem = flashSystem;
    }

    public IbmSvcControllers getIbmSvcControllers() {
        return ibmSvcControllers;
    }

    public IbmSvcHosts getIbmSvcHosts() {
        return ibmSvcHosts;
    }

    public IbmSvcDrives getIbmSvcDrives() {
        return ibmSvcDrives;
    }

    public IbmSvcMDiskGroups getIbmSvcMDiskGroups() {
        return ibmSvcMDiskGroups;
    }

    public IbmSvcMDisks getIbmSvcMDisks() {
        return ibmSvcMDisks;
    }

    public IbmSvcNodes getIbmSvcNodes() {
        return ibmSvcNodes;
    }

    public IbmSvcVDisks getIbmSvcVDisks() {
        return ibmSvcVDisks;
    }

    public IbmSvcVDiskCopies getIbmSvcVDiskCopies() {
        return ibmSvcVDiskCopies;
    }

    public IbmSvcVDiskHostMaps getIbmSvcVDiskHostMaps() {
        return ibmSvcVDiskHostMaps;
    }

    public IbmSvcVDiskAccesses getIbmSvcVDiskAccesses() {
        return ibmSvcVDiskAccesses;
    }

    public IbmSvcFlashCopies getIbmSvcFlashCopies() {
        return ibmSvcFlashCopies;
    }

    public IbmSvcMirrors getIbmSvcMirrors() {
        return ibmSvcMirrors;
    }

    public IbmSvcVDiskExtents getIbmSvcVDiskExtents() {
        return ibmSvcVDiskExtents;
    }

    public IbmSvcClusterTiers getIbmSvcClusterTiers() {
        return ibmSvcClusterTiers;
    }

    public IbmSvcEnclosures getIbmSvcEnclosures() {
        return ibmSvcEnclosures;
    }

    public Set<String> getEnclosureModels() {
        // Gathers each enclosure's product MTM into an unmodifiable set, so duplicates collapse to
        // one entry and no enclosures give an empty set. Collectors.toUnmodifiableSet throws
        // NullPointerException if any enclosure returns null.
        return ibmSvcEnclosures.values().stream().map(IbmSvcEnclosure::getProductMTM).collect(Collectors.toUnmodifiableSet());
    }

    @Override
    public Key getKey() {
        return key;
    }

    public void addClusterIP(String clusterIP) {
        clusterIPs.add(clusterIP);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + key.getKeyValue();
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        // The parent's attributes are written first, then this cluster's in a fixed order.
        // clusterIPs is flattened with toStringList, so addresses added as "a" then "b" become
        // "a,b".
        super.marshallAttributes(writer);
        addAttribute(writer, "clusterID", getKey().getClusterID());
        addAttribute(writer, "clusterName", clusterName);
        addAttribute(writer, "clusterIPs", toStringList(clusterIPs));
        addAttribute(writer, "displayIP", displayIP);
        addAttribute(writer, "managementURL", managementURL);
        addAttribute(writer, "microCodeVersion", microCodeVersion);
        addAttribute(writer, "location", location);
        addAttribute(writer, "isFlashSystem", isFlashSystem);
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        // After the parent's children, the child groups are written in this fixed order, each
        // under its own wrapper element name. Reordering these calls changes the element order of
        // the output.
        super.marshallChildren(writer, tabs);
        addAllChildrenUnderNode(writer, "Controllers", ibmSvcControllers.values(), tabs);
        addAllChildrenUnderNode(writer, "Hosts", ibmSvcHosts.values(), tabs);
        addAllChildrenUnderNode(writer, "Nodes", ibmSvcNodes.values(), tabs);
        addAllChildrenUnderNode(writer, "Drives", ibmSvcDrives.values(), tabs);
        addAllChildrenUnderNode(writer, "DiskGroups", ibmSvcMDiskGroups.values(), tabs);
        addAllChildrenUnderNode(writer, "MDisks", ibmSvcMDisks.values(), tabs);
        addAllChildrenUnderNode(writer, "VDisks", ibmSvcVDisks.values(), tabs);
        addAllChildrenUnderNode(writer, "VDiskCopies", ibmSvcVDiskCopies.values(), tabs);
        addAllChildrenUnderNode(writer, "VDiskExtents", ibmSvcVDiskExtents.values(), tabs);
        addAllChildrenUnderNode(writer, "VDiskHostMaps", ibmSvcVDiskHostMaps.values(), tabs);
        addAllChildrenUnderNode(writer, "VDiskAccesses", ibmSvcVDiskAccesses.values(), tabs);
        addAllChildrenUnderNode(writer, "FlashCopies", ibmSvcFlashCopies.values(), tabs);
        addAllChildrenUnderNode(writer, "Mirrors", ibmSvcMirrors.values(), tabs);
        addAllChildrenUnderNode(writer, "Tiers", ibmSvcClusterTiers.values(), tabs);
        addAllChildrenUnderNode(writer, "Enclosures", ibmSvcEnclosures.values(), tabs);
    }

    /**
     * These create methods only construct nodes and don't add them to this cluster's collections
     * themselves. getOrCreateAndAddIbmSvcMDiskGroup shows the separate add step.
     */
    public IbmSvcController createIbmSvcController(String controllerID,
                                                   String controllerName,
                                                   String manufacturer,
                                                   String wwnn) {
        return new IbmSvcController(this, controllerID, controllerName, manufacturer, wwnn);
    }

    public IbmSvcDrive createIbmSvcDrive(String driveID) {
        return new IbmSvcDrive(this, driveID);
    }

    public IbmSvcMDisk createIbmSvcMDisk(String mDiskID,
                                         String mDiskName,
                                         String wwpn,
                                         String lun,
                                         String status,
                                         String mode,
                                         Capacity capacity) {
        return new IbmSvcMDisk(this,
                mDiskID,
                mDiskName,
                wwpn,
                lun,
                status,
                mode,
                capacity);
    }

    public IbmSvcMDiskGroup createIbmSvcMDiskGroup(String groupName, String groupID) {
        return new IbmSvcMDiskGroup(this, groupName, groupID);
    }

    public IbmSvcMDiskGroup getOrCreateAndAddIbmSvcMDiskGroup(String groupName, String groupID) {
        // The lookup key combines this cluster's key with groupID, and groupName plays no part. A
        // later call with the same ID but a different name therefore returns the first group with
        // its original name.
        IbmSvcMDiskGroup.Key mDiskGroupKey = new IbmSvcMDiskGroup.Key(getKey(), groupID);
        IbmSvcMDiskGroup ibmSvcMDiskGroup;
        // Creates and adds only on a miss; otherwise it returns the stored instance, so repeated
        // calls for one ID share one node.
        if (!ibmSvcMDiskGroups.containsKey(mDiskGroupKey)) {
            ibmSvcMDiskGroup = createIbmSvcMDiskGroup(groupName, groupID);
            ibmSvcMDiskGroups.add(ibmSvcMDiskGroup);
        } else {
            ibmSvcMDiskGroup = ibmSvcMDiskGroups.get(mDiskGroupKey);
        }
        return ibmSvcMDiskGroup;
    }

    public IbmSvcHost createIbmSvcHost(String hostID, String hostName) {
        return new IbmSvcHost(this, hostID, hostName);
    }

    public IbmSvcVDisk createIbmSvcVDisk(String vDiskName,
                                         String vDiskID,
                                         String mDiskGroupID,
                                         Capacity capacity,
                                         String vDiskType,
                                         String ioGroupName,
                                         IbmSvcVDisk.Status status) {
        return new IbmSvcVDisk(this, vDiskName, vDiskID, mDiskGroupID, capacity, vDiskType, ioGroupName, status);
    }

    /**
     * The parent is the ibmSvcCluster argument, not this. The constructor takes hostID before
     * vDiskID, the reverse of this method's parameter order.
     */
    public IbmSvcVDiskHostMap createIbmSvcVDiskHostMap(IbmSvcCluster ibmSvcCluster, String vDiskID, String hostID,
                                                       int scsiID) {
        return new IbmSvcVDiskHostMap(ibmSvcCluster, hostID, vDiskID, scsiID);
    }

    /**
     * Like several factories below, uses the passed cluster as parent rather than this.
     */
    public IbmSvcVDiskAccess createIbmSvcVDiskAccess(IbmSvcCluster ibmSvcCluster, String vDiskId, String vDiskName,
                                                     String ioGroupId, String ioGroupName) {
        return new IbmSvcVDiskAccess(ibmSvcCluster, vDiskId, vDiskName, ioGroupId, ioGroupName);
    }

    public IbmSvcHostWWPN createIbmSvcHostWWPN(IbmSvcHost parentIbmSvcHost, String wwpn, IbmSvcHost.PortState state) {
        return new IbmSvcHostWWPN(parentIbmSvcHost, wwpn, state);
    }

    public IbmSvcHostIscsiNode createIbmSvcHostIscsiNode(IbmSvcHost ibmSvcHost, String iscsiName, IbmSvcHost.PortState state) {
        return new IbmSvcHostIscsiNode(ibmSvcHost, iscsiName, state);
    }

    public IbmSvcStorageWWPN createIbmSvcStorageWWPN(IbmSvcNode parentNode, String wwpn, String status) {
        return new IbmSvcStorageWWPN(parentNode, wwpn, status);
    }

    public IbmSvcNode createIbmSvcNode(IbmSvcCluster parentIbmSvcCluster, String wwnn, String nodeID, String nodeName) {
        return new IbmSvcNode(parentIbmSvcCluster, wwnn, nodeID, nodeName);
    }

    public IbmSvcMirror createIbmSvcMirror(IbmSvcCluster parentIbmSvcCluster,
                                           String masterVDiskClusterID,
                                           String masterVDiskID,
                                           String masterVDiskName,
                                           String auxVDiskClusterID,
                                           String auxVDiskID,
                                           String auxVDiskName,
                                           String mirrorType) {
        return new IbmSvcMirror(parentIbmSvcCluster,
                masterVDiskClusterID,
                masterVDiskID,
                masterVDiskName,
                auxVDiskClusterID,
                auxVDiskID,
                auxVDiskName,
                mirrorType);
    }

    public IbmSvcFlashCopy createIbmSvcFlashCopy(IbmSvcCluster parentIbmSvcCluster, String sourceVDiskID, String destVDiskID) {
        return new IbmSvcFlashCopy(parentIbmSvcCluster, sourceVDiskID, destVDiskID);
    }

    public IbmSvcVDiskExtent createIbmSvcVDiskExtent(final IbmSvcCluster parentIbmSvcCluster,
                                                     final String vDiskID,
                                                     final String copyID,
                                                     final String id,
                                                     final Integer numExtents) {
        return new IbmSvcVDiskExtent(parentIbmSvcCluster, vDiskID, copyID, id, numExtents);
    }

    public IbmSvcClusterTier createIbmSvcClusterTier(String tierName) {
        return new IbmSvcClusterTier(this, tierName);
    }

    public IbmSvcEnclosure createIbmSvcEnclosure(String id) { return new IbmSvcEnclosure(this, id); }

    /**
     * Identifies a cluster by clusterID alone; child keys such as the tier and disk group keys
     * embed it.
     */
    public static final class Key extends KeyBase implements com.seldania.sanscreen.acquisition.schema.Key<Key> {
        private final String clusterID;

        public Key(String clusterID) {
            this.clusterID = clusterID;
        }

        public String getClusterID() {
            return clusterID;
        }

        @Override
        public String getKeyValue() {
            return clusterID;
        }

        @SuppressWarnings("SimplifiableIfStatement")
        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Key key = (Key) o;

            // Null-safe: two keys with null IDs are equal, and a null ID never equals a non-null
            // one. hashCode matches this by using 0 for null.
            return !(clusterID != null ? !clusterID.equals(key.clusterID) : key.clusterID != null);

        }

        @Override
        public final int hashCode() {
            return clusterID != null ? clusterID.hashCode() : 0;
        }

        @Override
        public int compareTo(Key otherKey) {
            // Plain String ordering, so "10" sorts before "9". Unlike equals and hashCode, a null
            // clusterID on either side throws NullPointerException.
            return clusterID.compareTo(otherKey.clusterID);
        }
    }

    /**
     * Each constant's constructor registers its display string in validClusterLocations, so the
     * map fills when ClusterLocation is first initialized.
     */
    public enum ClusterLocation {
        UNKNOWN("unknown"),
        LOCAL("local"),
        REMOTE("remote");

        private final String displayString;

        ClusterLocation(String displayString) {
            this.displayString = displayString;
            validClusterLocations.put(displayString, this);
        }

        public String getDisplayString() {
            return displayString;
        }

    }

    /**
     * Filled only as a side effect of constructing the ClusterLocation constants; this initializer
     * by itself leaves the map empty.
     */
    public static final Map<String, ClusterLocation> validClusterLocations = new HashMap<>();

    public static ClusterLocation getClusterLocation(String displayString) {
        // Referring to ClusterLocation.UNKNOWN here initializes the enum, and so fills the map,
        // before the lookup runs. Without it, a lookup made before any other use of
        // ClusterLocation would find no entries.
        ClusterLocation location = ClusterLocation.UNKNOWN;
        // Exact, case-sensitive match: "local" gives LOCAL, but "Local", null or any text not
        // listed gives UNKNOWN.
        if (validClusterLocations.containsKey(displayString)) {
            location = validClusterLocations.get(displayString);
        }
        return location;
    }

    /**
     * Joins the elements of the collection into a comma-separated string; empty for null.
     */
    public static String toStringList(Collection c) {
        // Example: ["a","b"] builds "a,b,", and removing the trailing comma gives "a,b". An empty
        // or null collection returns "". Null elements are appended as the text "null".
        StringBuilder b = new StringBuilder();
        if (c != null) {
            for (Object o : c) {
                b.append(o).append(",");
            }

            // Trims only a non-empty builder, so the delete never uses index -1.
            if (b.length() > 0) {
                b.deleteCharAt(b.length() - 1);
            }
        }
        return b.toString();
    }

}
