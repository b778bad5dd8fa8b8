package com.soltevo.ci.ar.engine.rule;

/**
 * A rule of automatic host resolution.
 */
public class ArRule {
}
