/*
 * A key for a blocked-generic violation, made from the violation class, the type name
 * "BlockedGeneric" and the element id it is given.
 */
package com.soltevo.sanscreen.server.product.generic.serviceassurance.blockedgeneric.violation.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.violation.data.DataObjectConfigurationViolationKey;

public class BlockedGenericViolationKey
        extends DataObjectConfigurationViolationKey<BlockedGenericViolation> {

    public BlockedGenericViolationKey(Long elementId) {
        super(BlockedGenericViolation.class, "BlockedGeneric", elementId);
    }
}
