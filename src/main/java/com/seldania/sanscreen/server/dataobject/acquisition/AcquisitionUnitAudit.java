/*
 * Serializable record for one audit entry of an acquisition unit. It has no fields.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import java.io.Serializable;

/**
 * One audit entry of an acquisition unit.
 */
public class AcquisitionUnitAudit implements Serializable {
    private static final long serialVersionUID = 1L;

    public AcquisitionUnitAudit() {
    }
}
