/*
 * Key for a high fan-out violation. It passes the violation class, the "HighFanOut" type and the
 * storage port id to the parent key.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.highfanout.violation.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.violation.data.DataObjectConfigurationViolationKey;

public class HighFanOutViolationKey extends DataObjectConfigurationViolationKey<HighFanOutViolation>
{
    public HighFanOutViolationKey(Long storagePortId)
    {
        super(HighFanOutViolation.class, "HighFanOut", storagePortId);
    }
}
