/*
 * Represents one name server record of a fabric, keyed only by its FCID. It holds the remote port
 * and node WWNs, the fabric and permanent port WWNs, the port index, symbolic names, origination,
 * role and FC4 types reported for that FCID. Setters fill these fields, and marshallAttributes
 * writes them out as XML attributes with the FCID in hex. The nested Role and Origination enums
 * turn raw text into constants, ignoring case. getOriginAccessGateway uses the remote node WWN to
 * look up an access gateway in the parent fabric.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.common.Fcid;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.SingletonKey;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;

import java.io.IOException;
import java.io.Writer;

public class BrocadeNameServerEntry extends XMLNode<BrocadeFabric> {
    /**
     * Shared by the Role and Origination parsers to warn about text they cannot match.
     */
    protected static final PrefixLogger logger = PrefixLogger.getLogger(BrocadeNameServerEntry.class);


    /**
     * Set once from the FCID in the constructor; BrocadeNameServerEntries stores and finds entries
     * by this key.
     */
    private final Key key;
    private WWN remotePortWwn = null;
    private WWN remoteNodeWwn = null;
    /**
     * A plain flag with no effect inside this class; it is not among the marshalled attributes.
     */
    private boolean duplicate = false;
    private WWN fabricPortWwn = null;
    private WWN permanentPortWwn = null;
    private WWN correctedPermanentPortWwn = null;
    private Integer portIndex = null;
    private String portSymbolicName = null;
    private String nodeSymbolicName = null;
    private Origination origination = null;
    private Role role = null;
    private String fc4s = null;

    /**
     * Package-private, so entries are created from within this package, and the FCID cannot change
     * afterwards.
     */
    BrocadeNameServerEntry(BrocadeFabric parent, Fcid fcid) {
        super(parent, "BrocadeNameServerEntry");
        this.key = new Key(fcid);
    }

    @Override
    public Key getKey() {
        return key;
    }

    public Fcid getFcid() {
        return key.getFcid();
    }

    public WWN getRemotePortWwn() {
        return remotePortWwn;
    }

    public WWN getRemoteNodeWwn() {
        return remoteNodeWwn;
    }

    public void setRemoteNodeWwn(WWN remoteNodeWwn) {
        this.remoteNodeWwn = remoteNodeWwn;
    }

    public void setRemotePortWwn(WWN remotePortWwn) {
        this.remotePortWwn = remotePortWwn;
    }

    public WWN getFabricPortWwn() {
        return fabricPortWwn;
    }

    public void setFabricPortWwn(WWN fabricPortWwn) {
        this.fabricPortWwn = fabricPortWwn;
    }

    public WWN getPermanentPortWwn() {
        return permanentPortWwn;
    }

    public void setPermanentPortWwn(WWN permanentPortWwn) {
        this.permanentPortWwn = permanentPortWwn;
    }

    public WWN getCorrectedPermanentPortWwn() {
        return correctedPermanentPortWwn;
    }

    public void setCorrectedPermanentPortWwn(WWN correctedPermanentPortWwn) {
        this.correctedPermanentPortWwn = correctedPermanentPortWwn;
    }

    public Integer getPortIndex() {
        return portIndex;
    }

    public void setPortIndex(Integer portIndex) {
        this.portIndex = portIndex;
    }

    public String getPortSymbolicName() {
        return portSymbolicName;
    }

    public void setPortSymbolicName(String portSymbolicName) {
        this.portSymbolicName = portSymbolicName;
    }

    public String getNodeSymbolicName() {
        return nodeSymbolicName;
    }

    public void setNodeSymbolicName(String nodeSymbolicName) {
        this.nodeSymbolicName = nodeSymbolicName;
    }

    public Origination getOrigination() {
        return origination;
    }

    public void setOrigination(Origination origination) {
        this.origination = origination;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public String getFc4s() {
        return fc4s;
    }

    public void setFc4s(String fc4s) {
        this.fc4s = fc4s;
    }

    public boolean isDuplicate() {
        return duplicate;
    }

    public void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
    }

    /**
     * Returns null when the parent fabric has no access gateways. Otherwise it returns whatever
     * the gateway map holds under a key built from the remote node WWN.
     */
    public BrocadeAccessGateway getOriginAccessGateway() {
        BrocadeAccessGateways accessGateways = getParent().getAccessGateways();
        return accessGateways.isEmpty() ? null : accessGateways.get(new BrocadeAccessGateway.Key(getRemoteNodeWwn()));
    }

    @Override
    public String toString() {
        return key.toString();
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        // The FCID goes out in its hex form, while each other field is handed to addAttribute as
        // held, null included.
        addAttribute(writer, "FCID", getFcid().toString(Fcid.Format.HEX));
        addAttribute(writer, "RemotePortWwn", getRemotePortWwn());
        addAttribute(writer, "RemoteNodeWwn", getRemoteNodeWwn());
        addAttribute(writer, "FabricPortWwn", getFabricPortWwn());
        addAttribute(writer, "PermanentPortWwn", getPermanentPortWwn());
        addAttribute(writer, "PortIndex", getPortIndex());
        addAttribute(writer, "PortSymbolicName", getPortSymbolicName());
        addAttribute(writer, "NodeSymbolicName", getNodeSymbolicName());
        addAttribute(writer, "Origination", getOrigination());
        addAttribute(writer, "Role", getRole());
        addAttribute(writer, "Fc4s", getFc4s());
        addAttribute(writer, "CorrectedPermanentPortWwn", getCorrectedPermanentPortWwn());
    }

    /**
     * Wraps the FCID as the only part of the key.
     */
    public static class Key extends SingletonKey<Fcid> {
        public Key(Fcid fcid) {
            super(fcid);
        }

        public Fcid getFcid() {
            return getKey();
        }
    }


    /**
     * Each constant carries the display text that get compares against, ignoring case.
     */
    public enum Role {
        UNKNOWN("Unknown(initiator/target)"),
        INITIATOR("Initiator"),
        TARGET("Target"),
        INITIATOR_TARGET("Initiator+Target");

        private final String value;

        Role(String value) {
            this.value = value;
        }

        /**
         * True for INITIATOR and INITIATOR_TARGET; UNKNOWN and TARGET do not count as initiators.
         */
        public boolean isInitiator() {
            return this == INITIATOR || this == INITIATOR_TARGET;
        }

        /**
         * The null-tolerant form: a null role, such as one get could not parse, counts as not an
         * initiator.
         */
        public static boolean isInitiator(Role role) {
            return role != null && role.isInitiator();
        }

        /**
         * Compares the text with each constant's display value ignoring case, so
         * "initiator+target" gives INITIATOR_TARGET. Null or unmatched text logs a warning and
         * returns null rather than UNKNOWN.
         */
        public static Role get(String value) {
            if (value != null) {
                for (Role role : values()) {
                    if (value.equalsIgnoreCase(role.value)) {
                        return role;
                    }
                }
            }
            logger.warn("Unknown role value: " + value);
            return null;
        }
    }


    public enum Origination {
        PHYSICAL("Physical"),
        VIRTUAL("Virtual"),
        NPV("NPV"),
        NPIV("NPIV"),
        ISCSI("iSCSI");

        private final String value;

        Origination(String value) {
            this.value = value;
        }

        /**
         * Uses the same matching as Role.get: "npiv" gives NPIV, while null or any other text logs
         * a warning and returns null.
         */
        public static Origination get(String value) {
            if (value != null) {
                for (Origination origination : values()) {
                    if (value.equalsIgnoreCase(origination.value)) {
                        return origination;
                    }
                }
            }
            logger.warn("Unknown origination value: " + value);
            return null;
        }
    }
}
