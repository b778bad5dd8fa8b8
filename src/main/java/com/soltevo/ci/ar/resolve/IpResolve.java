package com.soltevo.ci.ar.resolve;

/**
 * A resolve of IP identifications.
 */
public class IpResolve {
}
