/*
 * Represents one trunk on a BrocadeSwitch, identified only by its local port id. The remote port
 * id, neighbor switch WWN, domain and a master flag are set afterwards, and all of them are
 * written out as XML attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class BrocadeTrunk extends XMLNode<BrocadeSwitch> {

    /**
     * The key wraps only the local port id, so equality, hashing and ordering all follow that one
     * int; two trunks on the same local port are equal whatever their other fields hold.
     */
    public static class Key implements com.seldania.sanscreen.acquisition.schema.Key<Key> {

        private final int localPortId;

        public Key(int localPortId) {
            this.localPortId = localPortId;
        }

        @Override
        public String toString() {
            return String.valueOf(localPortId);
        }

        @Override
        public int compareTo(Key o) {
            // Ascending by port id; comparing 4 with 9 gives -5, so port 4 sorts first.
            return localPortId - o.localPortId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Key key = (Key) o;

            if (localPortId != key.localPortId) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // The port id itself is the hash, consistent with equals comparing only that id.
            return localPortId;
        }
    }

    private Integer remotePortId;
    private WWN switchWwn;
    private Integer domain;
    private final Key key;
    private boolean master;

    public int getLocalPortId() {
        return key.localPortId;
    }

    public Integer getRemotePortId() {
        return remotePortId;
    }

    public void setRemotePortId(Integer remotePortId) {
        this.remotePortId = remotePortId;
    }

    public WWN getSwitchWwn() {
        return switchWwn;
    }

    public void setSwitchWwn(WWN switchWwn) {
        this.switchWwn = switchWwn;
    }

    public Integer getDomain() {
        return domain;
    }

    public void setDomain(Integer domain) {
        this.domain = domain;
    }

    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    /**
     * Public, unlike the package-private constructors of the sibling model classes; the node name
     * passed to the parent is fixed as "BrocadeTrunk".
     */
    public BrocadeTrunk(BrocadeSwitch parent, int localPortId) {
        super(parent, "BrocadeTrunk");
        key = new BrocadeTrunk.Key(localPortId);
    }

    @Override
    public Key getKey() {
        return key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "NodeName", getNodeName());
        addAttribute(writer, "SwitchWWN", getSwitchWwn());
        addAttribute(writer,"Domain", getDomain());
        addAttribute(writer,"LocalPort", getLocalPortId());
        addAttribute(writer,"RemotePort", getRemotePortId());
        // The master flag is always written, false included, because it is a primitive boolean.
        addAttribute(writer, "IsMaster", isMaster());
    }
}
