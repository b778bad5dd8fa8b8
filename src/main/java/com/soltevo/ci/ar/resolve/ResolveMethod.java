package com.soltevo.ci.ar.resolve;

/**
 * A method that automatic host resolution applies.
 */
public class ResolveMethod {
}
