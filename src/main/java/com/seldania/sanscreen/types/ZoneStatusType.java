/*
 * Covers plain connection states as well as WWN resolution and fabric or VSAN mismatches; the enum
 * has no ids or extra fields.
 */
package com.seldania.sanscreen.types;

/**
 * possible zone member status types
 */
public enum ZoneStatusType {
    CONNECTED,
    NOT_CONNECTED,
    PORT_CONNECTED_TO_ANOTHER_SWITCH,
    UNDEFINED_WWN,
    WWN_DEFINED_IN_FABRIC_X_BUT_CONNECTED_TO_FABRIC_Y,
    WWN_OF_SWITCH,
    CONNECTED_SWITCH_PORT_NOT_IN_VSAN,
    NODE_WITH_NO_PORTS,
    WWN_OF_DEAD_NODE;
}
