/*
 * A key for a blocked-host violation, made from the violation class, the type name "BlockedHost"
 * and the element id it is given.
 */
package com.soltevo.sanscreen.server.product.host.serviceassurance.blockedhost.violation.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.violation.data.DataObjectConfigurationViolationKey;

public class BlockedHostViolationKey extends DataObjectConfigurationViolationKey<BlockedHostViolation> {
    public BlockedHostViolationKey(Long elementId) {
        super(BlockedHostViolation.class, "BlockedHost", elementId);
    }
}
