/*
 * Lists seven switch kinds and splits them into two fixed groups, fabric and NPV, with each
 * constant in exactly one group.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import java.util.EnumSet;

public enum SwitchType
{
    CHASSIS,
    FABRIC_LOGICAL,
    FABRIC_PHYSICAL,

    NPV_CHASSIS,
    NPV_LOGICAL,
    NPV_PHYSICAL,

    NPV_HUB;

    public static final EnumSet<SwitchType> FABRIC_SWITCHES = EnumSet.of
        (CHASSIS, FABRIC_LOGICAL, FABRIC_PHYSICAL);

    public static final EnumSet<SwitchType> NPV_SWITCHES = EnumSet.of
        (NPV_CHASSIS, NPV_LOGICAL, NPV_PHYSICAL, NPV_HUB);
}
