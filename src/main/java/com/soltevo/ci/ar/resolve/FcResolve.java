package com.soltevo.ci.ar.resolve;

/**
 * A resolve of FC identifications.
 */
public class FcResolve {
}
