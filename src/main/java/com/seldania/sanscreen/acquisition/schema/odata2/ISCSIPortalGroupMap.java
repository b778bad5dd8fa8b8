/*
 * Records that an iSCSI node reaches a target node through a given portal group, and writes that
 * link as an ISCSINodeMap element. Its key pairs the portal group key with the lower-cased target
 * node name. The key's text is written as the OID, and the portal group key is written as
 * PortalGroupOID. Instances are built through ISCSINode.createISCSIPortalGroupMap, and
 * ISCSIPortalGroupMaps is the map type keyed by ISCSIPortalGroupMapKey.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class ISCSIPortalGroupMap extends XMLNode<ISCSINode> {

    public static final String ODATA_TYPE_NAME = "ISCSINodeMapType";

    private final ISCSINetworkPortalGroup.ISCSIPortalGroupKey portalGroupKey;
    private final ISCSIPortalGroupMapKey key;

    ISCSIPortalGroupMap(ISCSINode parent,
            ISCSINetworkPortalGroup.ISCSIPortalGroupKey portalGroupKey,
            String iscsiTargetNodeName) throws SchemaException {

        super(parent, "ISCSINodeMap");

        // The key constructor repeats this null check, so either way a null argument ends in
        // SchemaException.
        if (portalGroupKey == null || iscsiTargetNodeName == null) {
            throw new SchemaException("portalGroupKey and iscsiTargetNodeName  must not be null");
        }
        this.portalGroupKey = portalGroupKey;

        key = new ISCSIPortalGroupMapKey(portalGroupKey, iscsiTargetNodeName);
    }

    public ISCSINetworkPortalGroup.ISCSIPortalGroupKey getPortalGroupKey() {
        return portalGroupKey;
    }

    /**
     * Read from the key, so it returns the lower-cased name rather than the value passed in.
     */
    public String getIscsiTargetNodeName() {
        return key.iscsiTargetNodeName;
    }


    @Override
    public ISCSIPortalGroupMapKey getKey() {
        return key;
    }


    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {

        super.marshallAttributes(writer);

        // Target "IQN.T" with a portal group key printing "pg1:1s1" gives the OID "iqn.t:pg1:1s1".
        addAttribute(writer, "OID", getKey().toString());
        addAttribute(writer, "PortalGroupOID", portalGroupKey);
    }

    /**
     * Identity of a node-to-portal-group link. Equality and hashing use both parts, and ordering
     * sorts by target node name first, then by the portal group key.
     */
    public static class ISCSIPortalGroupMapKey
            implements Key<ISCSIPortalGroupMapKey> {
        private final ISCSINetworkPortalGroup.ISCSIPortalGroupKey portalGroupKey;
        private final String iscsiTargetNodeName;

        public ISCSIPortalGroupMapKey(ISCSINetworkPortalGroup.ISCSIPortalGroupKey portalGroupKey,
                String iscsiTargetNodeName) throws SchemaException {
            if (portalGroupKey == null || iscsiTargetNodeName == null) {
                throw new SchemaException("portalGroupKey and iscsiTargetNodeName  must not be null");
            }
            this.portalGroupKey = portalGroupKey;
            // Lower-casing makes target names that differ only in case produce equal keys.
            this.iscsiTargetNodeName = iscsiTargetNodeName.toLowerCase();
        }

        @Override
        public int compareTo(ISCSIPortalGroupMapKey o) {

            int i = getIscsiTargetNodeName().compareTo(o.getIscsiTargetNodeName());
            if (i != 0) {
                return i;
            }

            return getPortalGroupKey().compareTo(o.getPortalGroupKey());
        }

        public ISCSINetworkPortalGroup.ISCSIPortalGroupKey getPortalGroupKey() {
            return portalGroupKey;
        }

        public String getIscsiTargetNodeName() {
           return iscsiTargetNodeName;
        }


        @Override
        public String toString() {
            return iscsiTargetNodeName + ":" + portalGroupKey;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ISCSIPortalGroupMapKey that = (ISCSIPortalGroupMapKey) o;

            if (!iscsiTargetNodeName.equals(that.iscsiTargetNodeName)) return false;
            if (!portalGroupKey.equals(that.portalGroupKey)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal keys always hash alike.
            int result = portalGroupKey.hashCode();
            result = 31 * result + iscsiTargetNodeName.hashCode();
            return result;
        }

    }
}
