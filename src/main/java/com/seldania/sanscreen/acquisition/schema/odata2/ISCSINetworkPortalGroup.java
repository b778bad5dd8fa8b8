/*
 * Models an iSCSI portal group on a Storage element as a name and tag pair, its parent storage's
 * key, and a map of network portals. The group key is built once from name, tag and parent key,
 * and the name and tag getters read from it. The create methods build target or initiator portals
 * with this group as their parent. Marshalling writes the group's OID, name and tag, then every
 * portal held in iscsiNetworkPortals as child elements.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ISCSINetworkPortalGroup extends XMLNode<Storage> {

    private final ISCSIPortalGroupKey key;

    private final ISCSINetworkPortals iscsiNetworkPortals;

    ISCSINetworkPortalGroup(Storage parent, String portalGroupName, String portalGroupTag) throws SchemaException {

        super(parent, "ISCSINetworkPortalGroup");

        // Checking here means the caller gets a SchemaException instead of the
        // NullPointerException that ISCSIPortalGroupKey's requireNonNull checks would throw. A
        // null parent key still fails inside the key constructor.
        if (portalGroupName == null || portalGroupTag == null) {
            throw new SchemaException("portalGroupName and portalGroupTag must not be null");
        }

        iscsiNetworkPortals = new ISCSINetworkPortals(this);
        key = new ISCSIPortalGroupKey(portalGroupName, portalGroupTag, parent.getKey());
    }

    public final String getPortalGroupName() {
        return key.getPortalGroupName();
    }

    public final String getPortalGroupTag() {
        return key.getPortalGroupTag();
    }

    @Override
    public ISCSIPortalGroupKey getKey() {
        return key;
    }

    public final ISCSINetworkPortals getIscsiPortals() {
        return iscsiNetworkPortals;
    }


    public ISCSITargetNetworkPortal createTargetPortal(String ip, Integer port) throws SchemaException {

        return new ISCSITargetNetworkPortal(this, ip, port);
    }


    public ISCSINetworkPortal createInitiatorPortal(String ip) throws SchemaException {

        return new ISCSINetworkPortal(this, ip);
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {

        super.marshallAttributes(writer);

        // Name "pg1", tag "1" and a parent key printing "s1" give the OID "pg1:1s1", because
        // toString puts no separator before the parent key.
        addAttribute(writer, "OID", getKey().toString());
        addAttribute(writer, "PortalGroupName", getPortalGroupName());
        addAttribute(writer, "PortalGroupTag", getPortalGroupTag());
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        addAllChildren(writer, iscsiNetworkPortals.values(), tabs);
    }

    /**
     * A three-part key built on MultiPartKey from the parts list. All three parts are required to
     * be non-null.
     */
    public static final class ISCSIPortalGroupKey extends MultiPartKey<ISCSIPortalGroupKey> {

        private final String portalGroupName;
        private final String portalGroupTag;
        private final Key parentKey;

        public ISCSIPortalGroupKey(String portalGroupName,
                String portalGroupTag, Key key
        ) throws SchemaException {

            this.portalGroupName = Objects.requireNonNull(portalGroupName);
            this.portalGroupTag = Objects.requireNonNull(portalGroupTag);
            parentKey = Objects.requireNonNull(key);

        }

        public Key getParentKey() {
            return parentKey;
        }

        public String getPortalGroupName() {
            return portalGroupName;
        }

        public String getPortalGroupTag() {
            return portalGroupTag;
        }


        @Override
        public String toString() {

            return portalGroupName + ":" + portalGroupTag + getParentKey();
        }

        @Override
        protected List<Comparable> getParts() {
            // The cast makes the list's element type Comparable so it matches the declared return
            // type. The parts are listed as name, tag, parent key.
            return Arrays.asList((Comparable) portalGroupName, portalGroupTag, parentKey);
        }

    }
}
