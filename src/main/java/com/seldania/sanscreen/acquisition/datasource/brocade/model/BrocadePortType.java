package com.seldania.sanscreen.acquisition.datasource.brocade.model;

/**
 * Port types as reported by the switch. Parsing is case-insensitive on the lowercase names below,
 * and any other text maps to Unknown.
 */
public enum BrocadePortType {

    /** the port type: d-port */
    D_Port("d-port"),

    /** the port type: e-port */
    E_Port("e-port"),

    /** the port type: ve-port */
    VE_Port("ve-port"),

    /** the port type: f-port */
    F_Port("f-port"),

    /** the port type: vf-port */
    VF_Port("vf-port"),

    /** the port type: g-port */
    G_Port("g-port"),

    /** the port type: l-port */
    L_Port("l-port"),

    /** the port type: ex-port */
    EX_Port("ex-port"),

    /** the port type: vex-port */
    VEX_Port("vex-port"),

    /** the port type: n-port */
    N_Port("n-port"),

    /** Unknown port type */
    Unknown("unknown");

    private final String type;

    private BrocadePortType(String type) {
        this.type = type;
    }

    /**
     * Only F and L ports count as node-facing. G, N, D and VF ports and Unknown return false here
     * and from isConnectedToSwitch.
     */
    public boolean isConnectedToNode() {
        switch (this) {
            case F_Port:
            case L_Port:
                return true;
        }
        return false;
    }

    /**
     * Inter-switch and router-facing types, including the virtual VE and VEX forms.
     */
    public boolean isConnectedToSwitch() {
        switch (this) {
            case E_Port:
            case VE_Port:
            case EX_Port:
            case VEX_Port:
                return true;
        }
        return false;
    }

    /**
     * A null or unmatched string returns Unknown, never null. For example, "E-PORT" gives E_Port
     * and "x-port" gives Unknown.
     */
    public static BrocadePortType parseType(String type) {
        for(BrocadePortType bpt : values()) {
            if(bpt.type.equalsIgnoreCase(type)) {
                return bpt;
            }
        }
        return Unknown;
    }
}
