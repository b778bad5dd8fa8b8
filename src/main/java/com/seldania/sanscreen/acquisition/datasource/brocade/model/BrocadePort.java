/*
 * Models one port of a Brocade switch, keyed by slot and port number, holding its WWN, type,
 * index, state, speed, media, FCID and trunk membership. Each port owns a collection of connected
 * remote ports and a collection of name server entries. Both collections are written as child
 * groups after the port's attributes when the tree is marshalled. Trunk membership is stored as
 * the key of another port. isMaterTrunkPort is true only when a port with a WWN has a trunk
 * reference equal to its own key.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.common.Fcid;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.sanscreen.acquisition.schema.odata2.MultiPartKey;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

public class BrocadePort extends XMLNode<BrocadeSwitch> {
    private final Key key;
    private WWN wwn;
    private BrocadePortType type;
    private Integer index = null;
    private BrocadePortPhysicalState physicalState;
    /**
     * Key of the port this one is trunked with; while it is null, isTrunkPort returns false.
     */
    private Key trunkPortRef;
    private BrocadePortSpeed speed;
    private String rawStatus;
    private String mediaType;
    private String gbicType;
    private Fcid fcid;
    /**
     * Ports start licensed, and not loopback or segmented, until the setters change them. None of
     * these four flags are among the marshalled attributes.
     */
    private boolean licensed = true;
    private boolean loopbackPort = false;
    private boolean loopbackSlot = false;
    private boolean segmented = false;

    private final BrocadeNameServerEntries nameServerEntries;
    private final BrocadeConnectedPorts remoteConnectedPorts;

    public boolean isSegmented() {
        return segmented;
    }

    public void setSegmented(boolean segmented) {
        this.segmented = segmented;
    }

    public boolean isLicensed() {
        return licensed;
    }

    public void setLicensed(boolean licensed) {
        this.licensed = licensed;
    }

    public boolean isLoopbackPort() {
        return loopbackPort;
    }

    public void setLoopbackPort(boolean loopbackPort) {
        this.loopbackPort = loopbackPort;
    }

    public boolean isLoopbackSlot() {
        return loopbackSlot;
    }

    public void setLoopbackSlot(boolean loopbackSlot) {
        this.loopbackSlot = loopbackSlot;
    }

    /**
     * The name server entries get the switch's fabric as their parent rather than the port, so the
     * parent's getFabric is called while the port is being built.
     */
    BrocadePort(BrocadeSwitch parent, Integer slot, Integer port) {
        super(parent, "BrocadePort");
        this.key = new Key(slot, port);
        this.nameServerEntries = new BrocadeNameServerEntries(parent.getFabric());
        remoteConnectedPorts = new BrocadeConnectedPorts(this);
    }

    public WWN getWwn() {
        return wwn;
    }

    public Fcid getFcid() {
        return fcid;
    }

    public void setFcid(Fcid fcid) {
        this.fcid = fcid;
    }

    public BrocadePortType getType() {
        return type;
    }

    public void setType(BrocadePortType type) {
        this.type = type;
    }

    public Integer getSlotId() {
        return key.getSlot();
    }

    public Integer getPortId() {
        return key.getPortId();
    }

    public Integer getIndex() {
        return index;
    }

    /**
     * Rejects null with a NullPointerException, so once set the index cannot go back to null
     * through this setter.
     */
    public void setIndex(Integer index) {
        if (index == null) {
            throw new NullPointerException();
        }
        this.index = index;
    }

    public BrocadePortPhysicalState getPhysicalStateState() {
        return physicalState;
    }

    public void setPhysicalState(BrocadePortPhysicalState physicalState) {
        this.physicalState = physicalState;
    }

    public void setWwn(WWN wwn) {
        this.wwn = wwn;
    }

    public BrocadePortSpeed getSpeed() {
        return speed;
    }

    public void setSpeed(BrocadePortSpeed speed) {
        this.speed = speed;
    }

    public Key getTrunkPortRef() {
        return trunkPortRef;
    }

    public void setTrunkPortRef(Key trunkPortRef) {
        this.trunkPortRef = trunkPortRef;
    }

    /**
     * Builds names such as fc3/12 for slot 3 port 12, or fc12 when the slot is null.
     */
    public String getName() {
        StringBuilder sb = new StringBuilder(20);
        sb.append("fc");
        if (getSlotId() != null) {
            sb.append(getSlotId());
            sb.append("/");
        }
        sb.append(getPortId());
        return sb.toString();
    }

    /**
     * Only the Online state counts as up; a null state or any other state counts as down.
     */
    public boolean isUp() {
        return physicalState == BrocadePortPhysicalState.Online;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getGbicType() {
        return gbicType;
    }

    public void setGbicType(String gbicType) {
        this.gbicType = gbicType;
    }

    public BrocadeNameServerEntries getNameServerEntries() {
        return nameServerEntries;
    }

    public String getRawStatus() {
        return rawStatus;
    }

    public void setRawStatus(String rawStatus) {
        this.rawStatus = rawStatus;
    }

    public BrocadeConnectedPorts getRemoteConnectedPorts() {
        return remoteConnectedPorts;
    }

    /**
     * Builds a connected port with this port as its parent and the given WWN text.
     */
    public BrocadeConnectedPort createConnectedPort(String wwn) {
        return new BrocadeConnectedPort(this, wwn);
    }

    public boolean isTrunkPort() {
        return trunkPortRef != null;
    }

    /**
     * True only when the port has a WWN, has a trunk reference, and that reference equals its own
     * key. So for a trunk that references slot 1 port 4, only that port qualifies.
     */
    public boolean isMaterTrunkPort() {
        return wwn != null && key != null && isTrunkPort() && key.equals(trunkPortRef);
    }

    @Override
    public Key getKey() {
        return key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "WWN", wwn);
        addAttribute(writer, "Type", type);
        addAttribute(writer, "Slot", getSlotId());
        addAttribute(writer, "Port", getPortId());
        addAttribute(writer, "Index", index);
        addAttribute(writer, "PhysicalState", physicalState);
        addAttribute(writer, "RawStatus", rawStatus);
        addAttribute(writer, "Speed", speed);
        addAttribute(writer, "MediaType", mediaType);
        addAttribute(writer, "Gbic", gbicType);
        addAttribute(writer, "FCID", Fcid.toString(fcid, Fcid.Format.HEX));
        addAttribute(writer, "TrunkPort", trunkPortRef);
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        // Children are written in a fixed order: whatever the base class writes, then the
        // connected ports, then the name server entries.
        super.marshallChildren(writer, tabs);
        addAllChildrenUnderNode(writer, "BrocadeConnectedPorts", remoteConnectedPorts, tabs);
        addAllChildrenUnderNode(writer, "NameServerEntries", nameServerEntries, tabs);
    }

    /**
     * A two-part key of slot and port number. The slot may be null, and getName then leaves out
     * the slot part.
     */
    public static class Key extends MultiPartKey<Key> {
        private final Integer slot;
        private final Integer portId;

        public Key(Integer slot, Integer portId) {
            this.slot = slot;
            this.portId = portId;
        }

        public Integer getSlot() {
            return slot;
        }

        public Integer getPortId() {
            return portId;
        }

        @Override
        protected List<Comparable> getParts() {
            // Parts are listed slot first, then port.
            return Arrays.<Comparable>asList(slot, portId);
        }
    }
}
