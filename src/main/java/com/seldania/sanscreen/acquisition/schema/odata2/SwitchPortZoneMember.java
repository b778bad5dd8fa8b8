/*
 * A zone member created under a Zone that always has the SWITCH_PORT member type, keyed by the
 * given WWN.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

public class SwitchPortZoneMember extends ZoneMember {
        SwitchPortZoneMember(Zone parent, String wwn) throws SchemaException {
                super(parent, ZoneMember.ZoneMemberTypeEnum.SWITCH_PORT, wwn);
        }

}
