/*
 * Serializable zone type with no fields and only a public no-argument constructor.
 */
package com.soltevo.oci.inventory;

import java.io.Serializable;

/**
 * A zone, with its fabric and members, as the zone data service hands it out.
 */
public class ZoneObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public ZoneObject() {
    }
}
