/*
 * Holds a zone's members keyed by ZoneMemberKey; Zone writes its values as child nodes.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ZoneMembers extends NodeMap<Zone, ZoneMember.ZoneMemberKey, ZoneMember>
{
    ZoneMembers(Zone parent)
    {
        super(parent);
    }
}
