package com.soltevo.ci.ar.resolve;

/**
 * The settings of automatic host resolution.
 */
public class AutoResolutionConfig {
}
