/*
 * Collection of PhysicalSwitch nodes under a Fabric, keyed by Switch.Key. Its constructor is
 * package-private.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class PhysicalSwitches extends NodeMap<Fabric, Switch.Key, PhysicalSwitch>
{
    PhysicalSwitches(final Fabric parent)
    {
        super(parent);
    }
}
