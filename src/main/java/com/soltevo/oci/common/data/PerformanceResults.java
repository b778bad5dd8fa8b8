/*
 * Serializable class with no fields, only a public no-argument constructor.
 */
package com.soltevo.oci.common.data;

import java.io.Serializable;

/**
 * The performance samples of an object over a time range.
 */
public class PerformanceResults implements Serializable {

    private static final long serialVersionUID = 1L;

    public PerformanceResults() {
    }
}
