/*
 * Holds the zones of one ZoningCapabilities node, keyed by ZoneKey and written out as its
 * children.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class Zones extends NodeMap<ZoningCapabilities, Zone.ZoneKey, Zone>
{
    Zones(ZoningCapabilities parent)
    {
        super(parent);
    }
}
