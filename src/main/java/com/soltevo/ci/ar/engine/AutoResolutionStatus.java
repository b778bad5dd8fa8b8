package com.soltevo.ci.ar.engine;

/**
 * The state of automatic host resolution.
 */
public class AutoResolutionStatus {
}
