/*
 * Serializable violation text type with no fields and only a public no-argument constructor.
 */
package com.soltevo.oci.metadata.display.interfaces.data;

import java.io.Serializable;

/**
 * The display text of a violation.
 */
public class ViolationDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    public ViolationDescription() {
    }
}
