/*
 * Base for actions that remove a node from its root device. It keeps two DeviceParams in one
 * parameter map, told apart by the ROOT_ and NODE_ prefixes. The root param holds alias, IP and
 * device type, and the node param holds the WWN. Subclasses choose the root type and the node type
 * is derived from it. On restore both params are rebuilt and the node is linked to the root as its
 * parent, and updateParams keeps that pair consistent when either one is replaced.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Iterator;
import java.util.Map;

public abstract class RemoveNodeFromDeviceAction extends Action {
    public final static transient String ROOT_ = "ROOT_";
    public final static transient String NODE_ = "NODE_";
    DeviceParam                          deviceParam = new DeviceParam (ROOT_);
    DeviceParam                          nodeParam   = new DeviceParam (NODE_);
    public RemoveNodeFromDeviceAction (final ActionUIType actionType, final ObjectType rootType) {
        super (actionType);
        deviceParam.setObjectType (this, rootType);
        // The node type follows from the root type through ObjectType.getNodeFromRoot.
        nodeParam.setObjectType (this, ObjectType.getNodeFromRoot (rootType));
    }

    public RemoveNodeFromDeviceAction (final ActionData otherData, @SuppressWarnings ("rawtypes") final Map actionParameters) {
        super (otherData, actionParameters);
        setActionParameters ();
    }

    public DeviceParam getDeviceParam () {
        return deviceParam;
    }

    public DeviceParam getNodeParam () {
        return nodeParam;
    }

    public String getWwn () {
        return nodeParam.getIdentifier ();
    }

    /**
     * Upper-cases a non-null WWN before storing it, so "10:00:ab" becomes "10:00:AB". A null value
     * is passed on unchanged.
     */
    public void setWwn (String wwn) {
        if (wwn != null) {
            wwn = wwn.toUpperCase ();
        }
        nodeParam.setIdentifier (this, wwn);
    }

    public String getAlias () {
        return deviceParam.getAlias ();
    }

    public void setAlias (final String alias) {
        deviceParam.setAlias (this, alias);
    }
    public void setDeviceType (final ObjectType deviceType) {
        deviceParam.setObjectType (this, deviceType);
    }
    public ObjectType getDeviceType () {
        return deviceParam.getObjectType ();
    }
    public String getIp () {
        return deviceParam.getIdentifier ();
    }
    public void setIp (final String ip) {
        deviceParam.setIdentifier (this, ip);
    }
    /**
     * The root alias and IP come from the node's own root fields. A null node sets the WWN, alias
     * and IP all to null.
     */
    public void setNode (final Device node) {
        if (node != null) {
            setWwn (node.getWwn ());
            setAlias (node.getRootAlias ());
            setIp (node.getRootIp ());
        }
        else {
            setWwn (null);
            setAlias (null);
            setIp (null);
        }
    }
    @Override
    public void setActionParameters () {
        deviceParam = DeviceParam.getDeviceParam (this, ROOT_);
        nodeParam = DeviceParam.getDeviceParam (this, NODE_);
        // Links the node to the rebuilt root, so its parent is the current root object rather than
        // an earlier one.
        nodeParam.setParentParam (deviceParam);
    }

    @Override
    public boolean updateParams (@SuppressWarnings ("rawtypes") final Map paramsMap) {
        // Map keys are the old param values and map values are their replacements. Keys that are
        // not DeviceParams are ignored, and the result is true if at least one key matched.
        if (paramsMap == null) {
            return false;
        }
        boolean res = false;
        final Iterator itr = paramsMap.entrySet ().iterator ();
        while (itr.hasNext ()) {
            final Map.Entry entry = (Map.Entry) itr.next ();
            final Object key = entry.getKey ();
            if (key instanceof DeviceParam) {
                DeviceParam oldValue = (DeviceParam) key;
                if (oldValue.equals (deviceParam)) {
                    final DeviceParam newValue = (DeviceParam) entry.getValue ();
                    deviceParam.setDeviceParam (this, newValue);
                    res = true;
                }
                if (oldValue.equals (nodeParam)) {
                    final DeviceParam newValue = (DeviceParam) entry.getValue ();
                    // Replacing the node also replaces the root with the new node's parent, so
                    // root and node keep describing the same device.
                    deviceParam.setDeviceParam (this, newValue.getParentParam ());
                    nodeParam.setDeviceParam (this, newValue);
                    res = true;
                }
            }
        }
        return res;
    }
}
