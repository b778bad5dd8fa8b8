package com.soltevo.ci.ar.resolve;

/**
 * The outcome of setting the resolution methods.
 */
public class ResolutionMethodUpdateStatus {
}
