/*
 * An enum with a single constant, FC.
 */
package com.soltevo.ci.ar.resolve;

/**
 * Where the types of a resolved WWN alias came from.
 */
public enum ResolveSource {
    FC
}
