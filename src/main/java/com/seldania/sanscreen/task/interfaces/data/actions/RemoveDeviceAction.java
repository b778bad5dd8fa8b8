/*
 * Base for actions that remove one whole device. The device is identified by a single DeviceParam
 * with an empty prefix, and its identifier serves as the IP. Subclasses fix the device type
 * through the first constructor, while the second restores the param from stored ActionData.
 * updateParams passes replacements to Consistency.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;

public abstract class RemoveDeviceAction extends Action {
    DeviceParam         deviceParam = new DeviceParam ("");
    public RemoveDeviceAction (final ActionUIType actionType, final ObjectType rootType) {
        super (actionType);
        // Writes the fixed type into the param at construction, so a new action has a device type
        // before any device is set.
        deviceParam.setObjectType (this, rootType);
    }
    public RemoveDeviceAction (final ActionData otherData, @SuppressWarnings ("rawtypes") final Map actionParameters) {
        super (otherData, actionParameters);
        setActionParameters ();
    }
    public String getIp () {
        return deviceParam.getIdentifier ();
    }
    public void setIp (final String ip) {
        deviceParam.setIdentifier (this, ip);
    }
    public String getAlias () {
        return deviceParam.getAlias ();
    }
    public void setAlias (final String alias) {
        deviceParam.setAlias (this, alias);
    }
    public ObjectType getDeviceType () {
        return deviceParam.getObjectType ();
    }
    public void setDeviceType (final ObjectType objectType) {
        deviceParam.setObjectType (this, objectType);
    }
    public DeviceParam getDeviceParam () {
        return deviceParam;
    }
    /**
     * A null device clears both alias and IP, so no value from an earlier device remains.
     */
    public void setDevice (final Device device) {
        if (device != null) {
            setIp (device.getIp ());
            setAlias (device.getAlias ());
        }
        else {
            setAlias (null);
            setIp (null);
        }
    }
    @Override
    public void setActionParameters () {
        // Replaces the param object entirely with one rebuilt from this action's parameters.
        deviceParam = DeviceParam.getDeviceParam (this, "");
    }
    @Override
    public boolean updateParams (@SuppressWarnings ("rawtypes") final Map paramsMap) {
        return Consistency.updateDeviceParam (this, paramsMap, deviceParam);
    }
}
