/*
 * Abstract base for a port node, keyed by its uppercased WWN, that holds optional attributes set
 * by acquisition code and writes them as XML attributes; its only child is the connected-port
 * link. The nested enums map codes to output text: State, Status and PhysicalState carry integer
 * codes whose toString is the number, and Type carries a hyphenated label. Each enum's lookup
 * returns null when nothing matches. A connected port must be owned by this port before
 * setConnectedPort accepts it, and disconnect clears both the link and the unknown-connectivity
 * flag.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.google.common.collect.ImmutableMap;
import com.seldania.sanscreen.acquisition.schema.Node;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.SingletonKey;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.StringUtils;

public abstract class Port<P extends Node> extends XMLNode<P>
{
    /**
     * Codes are not contiguous: INACTIVE is -1, there is no 0, and 7 and 8 are skipped. Because
     * toString returns the code, ONLINE is marshalled as "2".
     */
    public enum State
    {
        INACTIVE(-1),
        UNKNOWN(1),
        ONLINE(2),
        OFFLINE(3),
        TESTING(4),
        FAULTY(5),
        NO_LIGHT(6),
        NOT_LICENSED(9);

        private final int e;

        State(final int e)
        {
            this.e = e;
        }

        public int toEnum()
        {
            return e;
        }

        @Override
        public String toString()
        {
            return Integer.toString(e);
        }

        /**
         * Scans values() one by one and returns null for an unmapped code. For example, get(7) and
         * get(0) both return null.
         */
        public static State get(final int e)
        {
            for (State state : values())
            {
                if (state.e == e)
                {
                    return state;
                }
            }
            return null;
        }
    }

    /**
     * Codes run from -1 to 9 with no 0. As with State, toString gives the number, so OK is
     * marshalled as "3".
     */
    public enum Status
    {
        INACTIVE(-1),
        UNKNOWN(1),
        NOT_SUPPORTED(2),
        OK(3),
        UNUSED(4),
        WARNING(5),
        FAULTY(6),
        DISABLED(7),
        SEGMENTED(8),
        OLS(9);

        private final int e;

        Status(final int e)
        {
            this.e = e;
        }

        public int toEnum()
        {
            return e;
        }

        @Override
        public String toString()
        {
            return Integer.toString(e);
        }

        /**
         * Returns null for any unmapped code, such as 0 or 10.
         */
        public static Status get(final int e)
        {
            for (Status status : values())
            {
                if (status.e == e)
                {
                    return status;
                }
            }
            return null;
        }
    }

    /**
     * Codes run contiguously from 1 to 10, so get(0) or get(11) returns null.
     */
    public enum PhysicalState
    {
        UNKNOWN(1),
        NO_CARD(2),
        NO_MODULE(3),
        LASER_FLT(4),
        NO_LIGHT(5),
        NO_SYNC(6),
        IN_SYNC(7),
        PORT_FLT(8),
        DIAG_FLT(9),
        LOCK_REF(10);

        private final int e;

        PhysicalState(final int e)
        {
            this.e = e;
        }

        public int toEnum()
        {
            return e;
        }

        @Override
        public String toString()
        {
            return Integer.toString(e);
        }

        public static PhysicalState get(final int e)
        {
            for (PhysicalState physicalState : values())
            {
                if (physicalState.e == e)
                {
                    return physicalState;
                }
            }
            return null;
        }
    }

    /**
     * The constants carry hyphenated labels, and toString returns that label, so F_PORT is
     * marshalled as "F-Port".
     */
    public enum Type
    {
        F_PORT("F-Port"),
        FL_PORT("FL-Port"),
        E_PORT("E-Port"),
        N_PORT("N-Port"),
        NP_PORT("NP-Port"),
        NL_PORT("NL-Port"),
        G_PORT("G-Port"),
        EX_PORT("EX-Port"),
        TE_PORT("TE-Port"),
        TF_PORT("TF-Port"),
        ICL_E_PORT("ICL-E-Port"),
        ICL("ICL"),
        D_PORT("D-Port"),
        U_PORT("U-Port");

        private final String t;

        Type(final String e)
        {
            this.t = e;
        }

        public String toEnum()
        {
            return t;
        }

        @Override
        public String toString()
        {
            return t;
        }

        /**
         * Returns true for exactly five types: E_PORT, EX_PORT, TE_PORT, ICL_ICL_E_PORT and
         * NP_PORT. Every other type returns false, including plain ICL.
         */
        public boolean isPortConnectSwitches()
        {
            switch(this)
            {
            case E_PORT:
            case EX_PORT:
            case TE_PORT:
            case ICL_E_PORT:
            case NP_PORT:
                return true;
            default:
                return false;
            }
        }

        /**
         * Returns true only for F_PORT, TF_PORT and FL_PORT.
         */
        public boolean isConnectToNode()
        {
            switch(this)
            {
            case F_PORT:
            case TF_PORT:
            case FL_PORT:
                return true;
            default:
                return false;
            }
        }

        /**
         * Matches the label exactly and case-sensitively, not the constant name. So "F-Port" finds
         * F_PORT, while "f-port", "F_PORT" and null all return null.
         */
        public static Type get(final String t)
        {
            if (t != null)
            {
                for (Type physicalState : values())
                {
                    if (t.equals(physicalState.t))
                    {
                        return physicalState;
                    }
                }
            }
            return null;
        }
    }

    // Raw port speed in Gb mapped to usable throughput in MiB
    @Deprecated
    private static final ImmutableMap<Integer, Double> RAW_TO_USABLE_MAP =
            new ImmutableMap.Builder<Integer, Double>()
                    .put(0, 0.0)
                    .put(1, 98.44)
                    .put(2, 196.9)
                    .put(4, 393.8)
                    .put(8, 787.6)
                    .put(10, 1181.)
                    .put(16, 1575.)
                    .put(32, 3150.)
                    .build();

    /**
     * These three fields are protected so subclasses can read and set them directly.
     */
    protected String physicalSwitchID = null;
    /**
     * The field is boxed but every assignment shown keeps it non-null. That matters because
     * isUnknownConnectivity and marshallAttributes unbox it.
     */
    protected Boolean unknownConnectivity = Boolean.FALSE;
    protected ConnectedPort connectedPort = null;
    /**
     * Each attribute starts as null until a setter or copyAttributes fills it.
     */
    private Port.State portState = null;
    private String rawPortStatus = null;
    private Port.Status portStatus = null;
    private Integer portNumber = null;
    private Integer blade = null;
    private String name = null;
    private String rawSpeed = null;
    private Integer rawSpeedGigaBits = null;
    private Double portSpeedNetThroughputMiB = null;
    private Integer portSpeedGbps = null;
    private Port.PhysicalState portPhysicalState = null;
    private String fc4protocol = null;
    private String gbicType = null;
    private String portID = null;
    private Port.Type portType = null;
    private String controller = null;

    private final Key key;
    /**
     * Marks a port that was created by the code rather than reported directly. It is written only
     * when true.
     */
    private boolean generated = false;


    /**
     * The key is built from the WWN, so the WWN is validated and uppercased before the port is
     * usable.
     */
    protected Port(final P parent, final String portWwn)
    {
        super(parent, "Port");
        key = new Key(portWwn);
    }

    @Override
    public Key getKey()
    {
        return key;
    }

    /**
     * Copies every attribute field plus the generated, physicalSwitchID and unknownConnectivity
     * values. It does not copy the key or connectedPort, so the target keeps its own WWN and its
     * own link.
     */
    public void copyAttributes(final Port<P> other)
    {
        this.portState = other.portState;
        this.portStatus = other.portStatus;
        this.portNumber = other.portNumber;
        this.blade = other.blade;
        this.name = other.name;
        this.portSpeedGbps = other.portSpeedGbps;
        this.rawSpeed = other.rawSpeed;
        this.rawSpeedGigaBits = other.rawSpeedGigaBits;
        this.portSpeedNetThroughputMiB = other.portSpeedNetThroughputMiB;
        this.portPhysicalState = other.portPhysicalState;
        this.fc4protocol = other.fc4protocol;
        this.gbicType = other.gbicType;
        this.portID = other.portID;
        this.portType = other.portType;
        this.rawPortStatus = other.rawPortStatus;
        this.controller = other.controller;
        this.generated = other.generated;
        this.physicalSwitchID = other. physicalSwitchID;
        this.unknownConnectivity = other.unknownConnectivity;
    }

    /**
     * Returns the uppercased WWN held in the key, not the string passed to the constructor.
     */
    public String getWWN()
    {
        return key.getWWN();
    }

    public final Integer getBlade()
    {
        return blade;
    }

    public final void setBlade(final Integer blade)
    {
        this.blade = blade;
    }

    public final String getController()
    {
        return controller;
    }

    public final void setController(final String controller)
    {
        this.controller = controller;
    }

    public final String getFc4protocol()
    {
        return fc4protocol;
    }

    public final void setFC4Protocol(final String fc4protocol)
    {
        this.fc4protocol = fc4protocol;
    }

    public final String getGbicType()
    {
        return gbicType;
    }

    public final void setGbicType(final String gbictype)
    {
        this.gbicType = gbictype;
    }

    public final String getName()
    {
        return name;
    }

    public final void setName(final String name)
    {
        this.name = name;
    }

    public final Port.Type getPortType()
    {
        return portType;
    }

    public final void setPortType(final Port.Type portType)
    {
        this.portType = portType;
    }

    public final String getPortID()
    {
        return portID;
    }

    public final void setPortId(final String portid)
    {
        this.portID = portid;
    }

    public final Integer getPortNumber()
    {
        return portNumber;
    }

    public final void setPortNumber(final Integer portnumber)
    {
        this.portNumber = portnumber;
    }

    public final PhysicalState getPortPhysicalState()
    {
        return portPhysicalState;
    }

    public final void setPortPhysicalState(final PhysicalState portphysicalstate)
    {
        this.portPhysicalState = portphysicalstate;
    }

    public String getRawSpeed()
    {
        return rawSpeed;
    }

    public void setRawSpeed(String rawSpeed)
    {
        this.rawSpeed = rawSpeed;
    }

    public Double getPortSpeedNetThroughputMiB()
    {
        return portSpeedNetThroughputMiB;
    }

    public void setPortSpeedNetThroughputMiB(Double portSpeedNetThroughputMiB)
    {
        this.portSpeedNetThroughputMiB = portSpeedNetThroughputMiB;
    }

    public Integer getRawSpeedGigaBits()
    {
        return rawSpeedGigaBits;
    }

    public void setRawSpeedGigaBits(Integer rawSpeedGigaBits)
    {
        this.rawSpeedGigaBits = rawSpeedGigaBits;
    }

    public final Integer getPortSpeedGbps()
    {
        return portSpeedGbps;
    }

    public final void setPortSpeedGbps(Integer portSpeedGbps)
    {
        this.portSpeedGbps = portSpeedGbps;
    }

    public final Port.State getPortState()
    {
        return portState;
    }

    public final void setPortState(final Port.State portstate)
    {
        this.portState = portstate;
    }

    public final Port.Status getPortStatus()
    {
        return portStatus;
    }

    public final void setPortStatus(final Port.Status portstatus)
    {
        this.portStatus = portstatus;
    }

    public final String getRawPortStatus()
    {
        return rawPortStatus;
    }

    public final void setRawPortStatus(final String rawPortStatus)
    {
        this.rawPortStatus = rawPortStatus;
    }

    public boolean isGenerated()
    {
        return generated;
    }

    public void setGenerated(final boolean generated)
    {
        this.generated = generated;
    }

    /**
     * Builds a connected port that identifies the far end by its port WWN, with this port as
     * owner. The result is returned to the caller.
     */
    public ConnectedPort createConnectedPort(final String portWwn) throws SchemaException
    {
        return new ConnectedPortWwn(this, portWwn);
    }

    /**
     * Variant that identifies the far end by its switch WWN plus port ID, rather than by port WWN.
     */
    public ConnectedPort createConnectedPort(final String switchWwn, final String portId) throws SchemaException
    {
        return new ConnectedPortId(this, switchWwn, portId);
    }

    public ConnectedPort getConnectedPort()
    {
        return connectedPort;
    }

    /**
     * The one-argument form passes false, so re-linking through it also resets the
     * unknown-connectivity flag.
     */
    public void setConnectedPort(final ConnectedPort connectedPort)
    {
        setConnectedPort(connectedPort, false);
    }

    public void setConnectedPort(final ConnectedPort connectedPort, boolean unknownConnectivity)
    {
        // Throws if the connected port's owner is not equal to this port. A null argument fails
        // with NullPointerException here, so use disconnect to clear the link.
        if (!connectedPort.getPort().equals(this))
        {
            throw new RuntimeException("Added child object to wrong parent object in Schema");
        }
        this.connectedPort = connectedPort;
        this.unknownConnectivity = unknownConnectivity;
    }

    public void disconnect()
    {
        // Clears the link and the flag together so they stay consistent. A port with no link never
        // reports unknown connectivity after this call.
        connectedPort = null;
        unknownConnectivity = Boolean.FALSE;
    }

    public String getPhysicalSwitchID()
    {
        return physicalSwitchID;
    }

    /**
     * Declares SchemaException although this body only assigns, so callers must still handle it.
     */
    public void setPhysicalSwitchID(String physicalSwitchID) throws SchemaException
    {
        this.physicalSwitchID = physicalSwitchID;
    }

    public boolean isUnknownConnectivity()
    {
        return unknownConnectivity;
    }

    public void setUnknownConnectivity(boolean unknownConnectivity)
    {
        this.unknownConnectivity = unknownConnectivity;
    }

    @Override
    protected void marshallAttributes(final Writer writer) throws IOException, SchemaException
    {
        // Enums are written through toString, so State, Status and PhysicalState appear as numeric
        // codes and Type as its label. PortSpeed is taken from portSpeedGbps, while rawSpeed and
        // portSpeedNetThroughputMiB are held and copied but not written here.
        addAttribute(writer, "WWN", getWWN());
        addAttribute(writer, "PortState", portState);
        addAttribute(writer, "PortStatus", portStatus);
        addAttribute(writer, "PortNumber", portNumber);
        addAttribute(writer, "PortId", portID);
        addAttribute(writer, "Blade", blade);
        addAttribute(writer, "Name", name);
        addAttribute(writer, "PortSpeed", portSpeedGbps);
        addAttribute(writer, "RawSpeedGigaBits", rawSpeedGigaBits);
        addAttribute(writer, "PortPhysicalState", portPhysicalState);
        addAttribute(writer, "FC4Protocol", fc4protocol);
        addAttribute(writer, "GBICType", gbicType);
        addAttribute(writer, "PortType", portType);
        addAttribute(writer, "Controller", controller);
        addAttribute(writer, "RawPortStatus", rawPortStatus);
        // Flags are written as 1 when set and passed as null otherwise, rather than as 0.
        addAttribute(writer, "Generated", generated ? "1" : null);
        addAttribute(writer, "UnknownConnectivity", unknownConnectivity ? 1 : null);
        addAttribute(writer, "physicalSwitchId", physicalSwitchID);
    }

    @Override
    protected void marshallChildren(final Writer writer, final int tabs) throws IOException, SchemaException
    {
        addChild(writer, connectedPort, tabs);
    }

    @Override
    public String toString()
    {
        // Prints only the key, which wraps the uppercased WWN, not the port's attributes.
        return getKey().toString();
    }

    /**
     * Returns the usable throughput in MiB for a raw port speed in Gb, or null if the speed is null or not mapped.
     */
    @Deprecated
    public static Double getPortSpeedUsableMiBFromRawGB(Integer speedGB) {
        // A null speed returns null straight away. An unmapped speed such as 3 also yields null
        // from the map lookup, while 8 gives 787.6 and 0 gives 0.0.
        if(speedGB == null) {
            return null;
        }
        return RAW_TO_USABLE_MAP.get(speedGB);
    }

    /**
     * Key with a single string part, the uppercased port WWN.
     */
    public static final class Key extends SingletonKey<String>
    {
        public Key(final String portWwn)
        {
            // The WWN is uppercased before it is checked. A null WWN therefore fails with
            // NullPointerException at this call, and an empty one with IllegalArgumentException
            // just below.
            super(portWwn.toUpperCase());
            if (StringUtils.isEmpty(portWwn))
            {
                throw new IllegalArgumentException("Invalid port WWN: " + portWwn);
            }
        }

        /**
         * Returns the stored uppercased WWN.
         */
        public String getWWN()
        {
            return getKey();
        }
    }
}
