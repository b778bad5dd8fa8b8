/*
 * Builds the key of an HvViolation history record from host, storage and target ids plus a
 * violation type. All of these are handed to AbstractViolationKey together with the record class.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key.hostvirtualization;

import com.seldania.sanscreen.server.dataobject.historyobject.key.AbstractViolationKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.TechnologyType;
import com.seldania.sanscreen.server.dataobject.historyobject.path.hostvirtualization.HvViolation;
import com.seldania.sanscreen.types.ViolationType;

public class HvViolationKey extends AbstractViolationKey<HvViolation> {
    private static final long serialVersionUID = 1L;

    public HvViolationKey(Long hostId, Long storageId, Long targetTechNormalId, ViolationType violationType) {
        // The technology type is fixed to FC, so this constructor cannot produce a key for any
        // other technology type.
        super(HvViolation.class, hostId, storageId, targetTechNormalId, violationType, TechnologyType.FC);
    }
}
