/*
 * Binds AbstractViolationKey to Violation and adds nothing beyond a constructor, so every field
 * and method it has is inherited.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.TechnologyType;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;
import com.seldania.sanscreen.types.ViolationType;

/**
 * Represents the primary key of a {@link com.seldania.sanscreen.server.dataobject.historyobject.path.Violation}.
 */
public class ViolationKey
        extends AbstractViolationKey<Violation>
{
    private static final long serialVersionUID = 1L;

    /**
     * Forwards the host, storage and volume ids and the two types unchanged, in the same order,
     * adding Violation.class as the first argument.
     */
    public ViolationKey(Long hostId, Long storageId, Long volumeId, ViolationType violationType, TechnologyType technologyType)
    {
        super(Violation.class,
                hostId,
                storageId,
                volumeId,
                violationType,
                technologyType);
    }
}
