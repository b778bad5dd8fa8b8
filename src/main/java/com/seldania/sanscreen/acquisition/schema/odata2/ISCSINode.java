/*
 * Shared base for iSCSI nodes under any parent node. It holds the identifying node name, an
 * optional alias and type, and two child maps: one of portal group maps and one of sessions. The
 * name is lower-cased into an ISCSINodeKey, which feeds both the OID and NodeName attributes, so
 * names that differ only in case identify the same node. The create methods build sessions and
 * portal group maps with this node as parent. Marshalling writes the attributes first, then the
 * maps under ISCSINodeMaps and the sessions under ISCSISessions.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.Node;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public abstract class ISCSINode<P extends Node> extends XMLNode<P> {

    private String iscsiNodeAlias;
    private ISCSINodeType type;

    private final ISCSISessions sessions;

    private final ISCSIPortalGroupMaps portalGroupsMaps;
    private final ISCSINodeKey key;


    ISCSINode(P parent, String iscsiNodeName) throws SchemaException {

        super(parent, "ISCSINode");

        // Unlike ISCSINodeKey, which rejects only null, this check also rejects an empty name. The
        // type is not checked here and can be set later through setType.
        if (iscsiNodeName == null || iscsiNodeName.length() == 0) {
            throw new SchemaException("node name and type must not be null");
        }

        sessions = new ISCSISessions(this);

        portalGroupsMaps = new ISCSIPortalGroupMaps(this);

        key = new ISCSINodeKey(iscsiNodeName);
    }


    public String getIscsiNodeAlias() {
        return iscsiNodeAlias;
    }

    public void setIscsiNodeAlias(String iscsiNodeAlias) {
        this.iscsiNodeAlias = iscsiNodeAlias;
    }

    /**
     * Returns the lower-cased form, so a node built with "IQN.A:Host1" reports "iqn.a:host1".
     */
    public String getIscsiNodeName() {
        return key.nodeName;
    }

    public ISCSINodeType getType() {
        return type;
    }

    public void setType(ISCSINodeType type) {
        this.type = type;
    }

    public ISCSISessions getISCSISessions() {
        return sessions;
    }

    public ISCSIPortalGroupMaps getISCSIPortalGroupMaps() {
        return portalGroupsMaps;
    }

    /**
     * Convenience overload that passes a null maxLength through to the session.
     */
    public ISCSISession createISCSISession(String initiatorNodeName, String targetNodeName,
            ISCSINetworkPortalGroup.ISCSIPortalGroupKey targetPortalGroupKey
    ) throws SchemaException {

        return new ISCSISession(this, initiatorNodeName, targetNodeName, targetPortalGroupKey, null);
    }

    public ISCSISession createISCSISession(String initiatorNodeName, String targetNodeName,
            ISCSINetworkPortalGroup.ISCSIPortalGroupKey targetPortalGroupKey, Long maxLength
    ) throws SchemaException {

        return new ISCSISession(this, initiatorNodeName, targetNodeName, targetPortalGroupKey, maxLength);
    }

    /**
     * Links this node to a target portal group; the target node name is lower-cased inside the
     * map's key.
     */
    public ISCSIPortalGroupMap createISCSIPortalGroupMap(ISCSINetworkPortalGroup.ISCSIPortalGroupKey portalGroupKey,
            String iscsiTargetNodeName
    ) throws SchemaException {

        return new ISCSIPortalGroupMap(this, portalGroupKey, iscsiTargetNodeName);
    }


    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {

        // Portal group maps are written before sessions, each wrapped in its own container
        // element.
        addAllChildrenUnderNode(writer, "ISCSINodeMaps", portalGroupsMaps.values(), tabs);
        addAllChildrenUnderNode(writer, "ISCSISessions", sessions.values(), tabs);
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {

        super.marshallAttributes(writer);

        // OID and NodeName both carry the same lower-cased name.
        addAttribute(writer, "OID", key.nodeName);
        addAttribute(writer, "NodeName", key.nodeName);
        addAttribute(writer, "Alias", iscsiNodeAlias);
        addAttribute(writer, "Type", type);
    }


    @Override
    public ISCSINodeKey getKey() {
        return key;
    }


    public enum ISCSINodeType {
        Target, Initiator, Both
    }

    /**
     * Case-insensitive identity of an iSCSI node: equality, hashing and ordering all use the
     * lower-cased name.
     */
    public static class ISCSINodeKey implements Key<ISCSINodeKey> {

        private final String nodeName;

        public ISCSINodeKey(String nodeName) throws SchemaException {

            if (nodeName == null) {
                throw new SchemaException("node name must not be null");
            }
            // toLowerCase without an argument uses the JVM's default locale, so the stored form
            // follows that locale's case rules.
            this.nodeName = nodeName.toLowerCase();
        }

        public String getNodeName() {
            return nodeName;
        }

        @Override
        public String toString() {
            return nodeName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ISCSINodeKey that = (ISCSINodeKey) o;

            if (!nodeName.equals(that.nodeName)) return false;

            return true;
        }

        @Override
        public int hashCode() {

            return nodeName.hashCode();
        }

        @Override
        public int compareTo(ISCSINodeKey o) {

            // Natural String order on the already lower-cased names.
            return nodeName.compareTo(o.getNodeName());
        }
    }
}
