/*
 * A data-object configuration violation whose key is built anew on each call from its current
 * element id.
 */
package com.soltevo.sanscreen.server.product.generic.serviceassurance.blockedgeneric.violation.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.violation.data.DataObjectConfigurationViolation;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class BlockedGenericViolation extends DataObjectConfigurationViolation {
    @Override
    public Key getKey() {
        return new BlockedGenericViolationKey(getElementId());
    }
}
