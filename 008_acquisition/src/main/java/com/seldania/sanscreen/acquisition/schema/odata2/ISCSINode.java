/*
 * Models one iSCSI node as an XML schema element. Its identity is its name, stored lower-cased in
 * a nested key. It owns two child collections, its sessions and its portal-group maps, and the
 * constructor creates both with this node as owner. Subclasses supply the parent type, and
 * createISCSISession and createISCSIPortalGroupMap build children with this node as parent. On
 * output, marshallAttributes writes the attributes, then marshallChildren writes the maps and
 * sessions, each group under its own wrapper element.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.Node;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public abstract class ISCSINode<P extends Node> extends XMLNode<P>
{
    public enum ISCSINodeType
    {
        Target,
        Initiator,
        Both
    }

    private String iscsiNodeAlias;
    /**
     * The constructor does not set this, so getType returns null until setType is called.
     */
    private ISCSINodeType type;
    private final ISCSISessions sessions;
    private final ISCSIPortalGroupMaps portalGroupsMaps;
    private final ISCSINodeKey key;

    ISCSINode(P parent, String iscsiNodeName) throws SchemaException
    {
        super(parent, "ISCSINode");
        // This check runs after the superclass constructor, so a bad name fails before any child
        // collection or key exists. The key itself rejects null but not the empty string, so this
        // check also catches "".
        if (iscsiNodeName == null || iscsiNodeName.length() == 0)
        {
            throw new SchemaException("node name and type must not be null");
        }

        this.sessions = new ISCSISessions(this);
        this.portalGroupsMaps = new ISCSIPortalGroupMaps(this);
        this.key = new ISCSINodeKey(iscsiNodeName);
    }

    public String getIscsiNodeAlias()
    {
        return this.iscsiNodeAlias;
    }

    public void setIscsiNodeAlias(String iscsiNodeAlias)
    {
        this.iscsiNodeAlias = iscsiNodeAlias;
    }

    public String getIscsiNodeName()
    {
        return this.key.nodeName;
    }

    public ISCSINodeType getType()
    {
        return this.type;
    }

    public void setType(ISCSINodeType type)
    {
        this.type = type;
    }

    public ISCSISessions getISCSISessions()
    {
        return sessions;
    }

    public ISCSIPortalGroupMaps getISCSIPortalGroupMaps()
    {
        return portalGroupsMaps;
    }

    public ISCSISession createISCSISession(String initiatorNodeName, String targetNodeName, ISCSINetworkPortalGroup.ISCSIPortalGroupKey targetPortalGroupKey) throws SchemaException
    {
        return new ISCSISession(this, initiatorNodeName, targetNodeName, targetPortalGroupKey);
    }

    public ISCSIPortalGroupMap createISCSIPortalGroupMap(ISCSINetworkPortalGroup.ISCSIPortalGroupKey portalGroupKey, String iscsiTargetNodeName) throws SchemaException
    {
        return new ISCSIPortalGroupMap(this, portalGroupKey, iscsiTargetNodeName);
    }

    @Override
    protected void marshallChildren(Writer w, int numTabs) throws IOException, SchemaException
    {
        addAllChildrenUnderNode(w, "ISCSINodeMaps", portalGroupsMaps.values(), numTabs);

        addAllChildrenUnderNode(w, "ISCSISessions", sessions.values(), numTabs);
    }

    @Override
    protected void marshallAttributes(Writer w) throws IOException, SchemaException
    {
        super.marshallAttributes(w);
        // OID and NodeName both come from the lower-cased key, so a node created as "IQN.X:Node1"
        // is written as "iqn.x:node1" in both attributes.
        addAttribute(w, "OID", key.nodeName);
        addAttribute(w, "NodeName", key.nodeName);
        addAttribute(w, "Alias", iscsiNodeAlias);
        addAttribute(w, "Type", type);
    }

    @Override
    public ISCSINodeKey getKey()
    {
        return key;
    }

    /**
     * The name is lower-cased once, at construction, so equals, hashCode and compareTo all work on
     * that form. Keys built from "Host-A" and "host-a" are therefore equal and sort together, and
     * compareTo orders keys by plain String comparison of the lower-cased names.
     */
    public static class ISCSINodeKey implements Key<ISCSINodeKey>
    {
        private final String nodeName;

        public ISCSINodeKey(String nodeName) throws SchemaException
        {
            if (nodeName == null)
            {
                throw new SchemaException("node name must not be null");
            }
            this.nodeName = nodeName.toLowerCase();
        }

        public String getNodeName()
        {
            return nodeName;
        }

        @Override
        public String toString()
        {
            return nodeName;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null || getClass() != o.getClass())
            {
                return false;
            }

            ISCSINodeKey that = (ISCSINodeKey) o;

            if (!nodeName.equals(that.nodeName))
            {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode()
        {
            return nodeName.hashCode();
        }

        @Override
        public int compareTo(ISCSINodeKey o)
        {
            return nodeName.compareTo(o.getNodeName());
        }
    }
}
