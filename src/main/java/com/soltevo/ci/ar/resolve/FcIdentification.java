package com.soltevo.ci.ar.resolve;

/**
 * The identification of an FC port, keyed by its WWN.
 */
public class FcIdentification {
}
