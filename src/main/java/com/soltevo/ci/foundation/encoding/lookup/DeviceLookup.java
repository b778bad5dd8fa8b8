/*
 * Loads a new DeviceInventory from the connection on every call, then maps each given WWN to the
 * result of findRootByWwn on that inventory. Duplicate WWNs collapse to one map entry.
 */
package com.soltevo.ci.foundation.encoding.lookup;

import com.soltevo.ci.foundation.encoding.DeviceEncoding;
import com.soltevo.ci.foundation.encoding.inventory.DeviceInventory;
import com.soltevo.oci.platform.common.table.TableException;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DeviceLookup {
    public static Map<String, DeviceEncoding> computeRootDeviceWwnByWwns(Connection connection, Collection<String> wwns)
        throws TableException {
        DeviceInventory deviceInventory = new DeviceInventory(connection);

        Map<String, DeviceEncoding> wwnToDeviceEncoding = new HashMap<>();
        for (String wwn : wwns) {
            wwnToDeviceEncoding.put(wwn, deviceInventory.findRootByWwn(wwn));
        }

        return wwnToDeviceEncoding;
    }
}
