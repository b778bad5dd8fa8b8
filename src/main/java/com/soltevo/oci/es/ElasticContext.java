/*
 * Serializable type with no fields, so it can cross a remote call.
 */
package com.soltevo.oci.es;

import java.io.Serializable;

/**
 * The search store context a remote lookup runs in.
 */
public class ElasticContext implements Serializable {

    private static final long serialVersionUID = 1L;
}
