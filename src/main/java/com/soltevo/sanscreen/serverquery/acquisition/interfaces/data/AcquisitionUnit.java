/*
 * Serializable acquisition unit record returned by the server query interface; it has no fields,
 * only its type.
 */
package com.soltevo.sanscreen.serverquery.acquisition.interfaces.data;

import java.io.Serializable;

/**
 * An acquisition unit as the server query interface returns it.
 */
public class AcquisitionUnit implements Serializable {

    private static final long serialVersionUID = 1L;

    public AcquisitionUnit() {
    }
}
