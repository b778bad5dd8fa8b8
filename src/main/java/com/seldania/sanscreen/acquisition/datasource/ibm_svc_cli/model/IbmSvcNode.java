/*
 * Models one node of an IBM SVC cluster as an XML "Node" element under its IbmSvcCluster. Identity
 * is fixed at construction by the cluster key and node ID, together with the WWNN and node name.
 * Serial numbers, status, partner, I/O group, front panel, model and iSCSI name are filled in
 * afterwards through setters. The node owns its collection of storage WWPNs, created with it, and
 * marshalling writes the node's attributes followed by those WWPNs as child elements.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * This class is a brief model of a IBM SVC Storage Controller Node.<br>
 * Each IBM SVC node is a simple XMLNode under our SVCStorageController XMLNode.
 */
public class IbmSvcNode
        extends XMLNode<IbmSvcCluster>
{
    private final String wwnn;
    /**
     * Created in the constructor with this node as parent, so the WWPN collection lives and is
     * marshalled with the node.
     */
    private final IbmSvcStorageWWPNs ibmSvcStorageWWPNs;
    private final Key key;
    private final String nodeName;
    private String serialNumber;
    private String parentSerialNumber;
    private String status;
    private String partnerNodeId;
    private String ioGroupId;
    private String frontPanelId;
    private String model;
    private String iscsiName;

    // package-private constructor
    @SuppressWarnings("hiding")
    IbmSvcNode(IbmSvcCluster parentIbmSvcCluster, String wwnn, String nodeID, String nodeName)
    {
        super(parentIbmSvcCluster, "Node");
        this.wwnn = wwnn;
        this.nodeName = nodeName;
        this.ibmSvcStorageWWPNs = new IbmSvcStorageWWPNs(this);
        // The key takes its cluster part from the parent, so the same node ID under two clusters
        // yields two different keys.
        this.key = new Key(parentIbmSvcCluster.getKey(), nodeID);
    }

    public String getWWNN()
    {
        return this.wwnn;
    }

    public String getSvcNodeName()
    {
        return this.nodeName;
    }

    public IbmSvcStorageWWPNs getIbmSvcStorageWWPNs()
    {
        return this.ibmSvcStorageWWPNs;
    }

    public String getSerialNumber()
    {
        return this.serialNumber;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public String getParentSerialNumber()
    {
        return this.parentSerialNumber;
    }

    public void setParentSerialNumber(String parentSerialNumber)
    {
        this.parentSerialNumber = parentSerialNumber;
    }

    public String getStatus()
    {
        return this.status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getPartnerNodeId()
    {
        return this.partnerNodeId;
    }

    public void setPartnerNodeId(String partnerNodeId)
    {
        this.partnerNodeId = partnerNodeId;
    }

    public String getIoGroupId()
    {
        return this.ioGroupId;
    }

    public void setIoGroupId(String ioGroupId)
    {
        this.ioGroupId = ioGroupId;
    }

    public String getFrontPanelId()
    {
        return this.frontPanelId;
    }

    public void setFrontPanelId(String frontPanelId)
    {
        this.frontPanelId = frontPanelId;
    }

    public String getModel()
    {
        return this.model;
    }

    public void setModel(String model)
    {
        this.model = model;
    }

    /**
     * Exact, case-sensitive comparison: "offline" gives true, while "Offline", any other value or
     * a status never set gives false.
     */
    public boolean isOffline()
    {
        return this.status != null && "offline".equals(this.status);
    }

    public String getIscsiName()
    {
        return this.iscsiName;
    }

    public void setIscsiName(String iscsiName)
    {
        this.iscsiName = iscsiName;
    }

    @Override
    public Key getKey()
    {
        return this.key;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + " " + this.key.getKeyValue();
    }

    /**
     * Writes identity first, then the fields set afterwards; status and partnerNodeId are kept on
     * the node but are not written here.
     */
    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException
    {
        super.marshallAttributes(writer);
        addAttribute(writer, "id", getKey().getNodeID());
        addAttribute(writer, "name", this.nodeName);
        addAttribute(writer, "wwwn", this.wwnn);
        addAttribute(writer, "ioGroupId", this.ioGroupId);
        addAttribute(writer, "frontPanelId", this.frontPanelId);
        addAttribute(writer, "serialNumber", this.serialNumber);
        addAttribute(writer, "parentSerialNumber", this.parentSerialNumber);
        addAttribute(writer, "model", this.model);
        addAttribute(writer, "iscsiName", this.iscsiName);
    }

    /**
     * The WWPNs are written after whatever children the superclass writes, grouped under a
     * "StorageWWPNs" element at the given indentation.
     */
    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException
    {
        super.marshallChildren(writer, tabs);
        addAllChildrenUnderNode(writer, "StorageWWPNs", this.ibmSvcStorageWWPNs.values(), tabs);
    }

    /**
     * Identifies a IbmSvcNode uniquely within the parent and all parents: <cluster key>.<SVC Node ID>
     */
    public static final class Key
            extends KeyBase
            implements com.seldania.sanscreen.acquisition.schema.Key<Key>
    {
        /**
         * Package-private, so other classes in this package can read them directly; getKeyValue,
         * equals, hashCode and compareTo all use both fields.
         */
        final IbmSvcCluster.Key clusterKey;
        final String nodeID;

        @SuppressWarnings("hiding")
        public Key(IbmSvcCluster.Key clusterKey, String nodeID)
        {
            super();
            this.clusterKey = clusterKey;
            this.nodeID = nodeID;
        }

        @Override
        public String getKeyValue()
        {
            // For example, a cluster key value "c1" and node ID "2" give "c1.2".
            return this.clusterKey.getKeyValue() + "." + this.nodeID;
        }

        public IbmSvcCluster.Key getClusterKey()
        {
            return this.clusterKey;
        }

        public String getNodeID()
        {
            return this.nodeID;
        }

        @Override
        public final boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Key that = (Key) o;

            if (this.clusterKey != null ? !this.clusterKey.equals(that.clusterKey) : that.clusterKey != null) {
                return false;
            }
            if (this.nodeID != null ? !this.nodeID.equals(that.nodeID) : that.nodeID != null) {
                return false;
            }

            return true;
        }

        @Override
        public final int hashCode()
        {
            // Cluster hash times 29 plus node ID hash, each null counting as 0.
            int result = this.clusterKey != null ? this.clusterKey.hashCode() : 0;
            result = 29 * result + (this.nodeID != null ? this.nodeID.hashCode() : 0);
            return result;
        }

        /**
         * Orders by node ID first as a plain string comparison, so "10" sorts before "9", and then
         * by cluster. Unlike equals, it needs both parts to be non-null.
         */
        @Override
        public int compareTo(Key otherKey)
        {
            // PRQA S 2685 SUPPRESS_1
            int i = this.nodeID.compareTo(otherKey.nodeID);
            if (i != 0) {
                return i;
            }
            return this.clusterKey.compareTo(otherKey.clusterKey);
            // PRQA L:SUPPRESS_1
        }
    }
}
