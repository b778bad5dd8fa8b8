/*
 * Serializable class that declares no fields beyond its serialVersionUID.
 */
package com.soltevo.oci.common.data;

import java.io.Serializable;

/**
 * The summary statistics of one performance counter over a time range.
 */
public class Stats implements Serializable {

    private static final long serialVersionUID = 1L;
}
