package com.soltevo.ci.ar.engine;

/**
 * The outcome of a (simulated) resolution.
 */
public class Resolution {
}
