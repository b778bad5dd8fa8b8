/*
 * Records one switch seen as a neighbor of a BrocadeFCRouter. It is identified by the local port
 * index, the neighbor WWN and the fabric id taken together. The remote port, switch IP and switch
 * name are mutable text set after construction. The composite key drives equality, hashing and
 * ordering, so two entries that differ only in those text fields are the same entry.
 * marshallAttributes writes all six values as XML attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class BrocadeRouterNeighborSwitch extends XMLNode<BrocadeFCRouter> {

    public static class Key implements com.seldania.sanscreen.acquisition.schema.Key<BrocadeRouterNeighborSwitch.Key> {

        private final WWN wwn;
        private final int localPortIndex;
        private final int fabricId;

        public Key(WWN wwn, int localPortIndex, int fabricId) {
            this.wwn = wwn;
            this.localPortIndex = localPortIndex;
            this.fabricId = fabricId;
        }

        @Override
        public String toString() {
            // Example: local port index 3, fabric id 128 and a WWN gives "3-" plus the WWN's text
            // plus "-128".
            return localPortIndex + "-" + wwn.toString() + "-" + fabricId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Key that = (Key) o;
            if(that.localPortIndex != this.localPortIndex) return false;
            // Compares WWNs without failing on null: two null WWNs are equal, and one null WWN is
            // unequal to any non-null one.
            if(this.wwn != null ? (!this.wwn.equals(that.wwn)) : that.wwn != null) return false;
            if(that.fabricId != this.fabricId) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Sums the index with 29 times each of the other parts; for index 3, a WWN hash of 10
            // and fabric 2 that is 3 + 290 + 58 = 351.
            int result = localPortIndex;
            result += 29 * (wwn != null ? wwn.hashCode() : 0);
            result += 29 * fabricId;
            return result;
        }

        @Override
        public int compareTo(BrocadeRouterNeighborSwitch.Key o) {
            // Orders first by local port index, then by WWN, then by fabric id; each int part
            // compares by subtraction, so a negative result means this key sorts first.
            int i = this.localPortIndex - o.localPortIndex;
            if(i != 0) return i;
            i = this.wwn.compareTo(o.wwn);
            if(i != 0) return i;
            return this.fabricId - o.fabricId;
        }
    }

    private final BrocadeRouterNeighborSwitch.Key key;
    private String remotePort;
    private String switchIp;
    private String switchName;

    public Integer getLocalPortIndex() {
        return key.localPortIndex;
    }

    public Integer getFabricId() {
        return key.fabricId;
    }

    public String getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(String remotePort) {
        this.remotePort = remotePort;
    }

    public String getSwitchIp() {
        return switchIp;
    }

    public void setSwitchIp(String switchIp) {
        this.switchIp = switchIp;
    }

    public String getSwitchName() {
        return switchName;
    }

    public void setSwitchName(String switchName) {
        this.switchName = switchName;
    }

    public WWN getWwn() {
        return key.wwn;
    }

    /**
     * The parameter order here (index, WWN, fabric) differs from the Key constructor's (WWN,
     * index, fabric); keep the two straight when changing either signature.
     */
    BrocadeRouterNeighborSwitch(BrocadeFCRouter parent, int localPortIndex, WWN wwn, int fabricId) {
        super(parent,"BrocadeRouterNeighborSwitch");
        key = new BrocadeRouterNeighborSwitch.Key(wwn, localPortIndex, fabricId);
    }

    @Override
    public Key getKey() {
        return key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer,"LocalPortIndex", getLocalPortIndex());
        addAttribute(writer,"WWN", getWwn());
        addAttribute(writer,"FabricId", getFabricId());
        // The remote port text is written under the attribute name "RemotePortId", not
        // "RemotePort".
        addAttribute(writer,"RemotePortId", getRemotePort());
        addAttribute(writer,"SwitchName", getSwitchName());
        addAttribute(writer,"SwitchIP", getSwitchIp());
    }

}
