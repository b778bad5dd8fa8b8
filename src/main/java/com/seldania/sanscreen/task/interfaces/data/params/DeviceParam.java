/*
 * Holds one device reference (object type, uppercase identifier, alias and application names) and
 * mirrors it into an Action's parameters under keys built from a per-instance prefix that begins
 * with DEVICE_. Each setter takes the Action and updates both the field and the matching key, so a
 * DeviceParam bound to a prefix stays in step with the action it writes. The static toActionParams
 * overloads write a whole list as DEVICE_COUNT plus DEVICE_0_, DEVICE_1_ and so on.
 * getDeviceParamArray reads that layout back through the Action constructor, and getDescription
 * turns a list into a localized display string.
 */
package com.seldania.sanscreen.task.interfaces.data.params;

import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;

public class DeviceParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private ObjectType objectType;
    private String identifier;
    private String alias;
    private String prefix;
    /**
     * Written to the action under the CLUSTER key, not under a key named after the field.
     */
    private String applicationNames;
    /**
     * Held in memory only: no constructor sets it, the copy constructor does not copy it, no
     * action key holds it, and equals and hashCode ignore it.
     */
    private DeviceParam parentParam;

    /**
     * Each prefix passed to a constructor is appended to this, so a caller's "0_" becomes
     * "DEVICE_0_".
     */
    public static final transient String PARAM_PREFIX = "DEVICE_";
    /**
     * Full key DEVICE_COUNT, read by getDeviceParamArray and written by setDeviceCount.
     */
    public static final transient String PARAM_DEVICE_COUNT = PARAM_PREFIX + "COUNT";
    public static final transient String PARAM_OBJECT_TYPE = "OBJECT_TYPE";
    public static final transient String PARAM_IDENTIFIER = "IDENTIFIER";
    public static final transient String PARAM_ALIAS = "ALIAS";
    public static final transient String PARAM_CLUSTER = "CLUSTER";

    public static final String STORAGE_PREFIX = "STORAGE_";
    public static final String HOST_PREFIX = "HOST_";
    public static final String HOST_ADAPTER_PREFIX = "HOST_ADAPTER_";

    public DeviceParam(String prefix) {
        this.prefix = PARAM_PREFIX + prefix;
    }

    public DeviceParam(String prefix, ObjectType objectType, String identifier, String alias, String application) {
        this(prefix, objectType, identifier, alias);
        applicationNames = application;
    }

    /**
     * Uppercases the identifier so stored keys and equals work on one case, while the alias keeps
     * its case; nothing is written to any action here.
     */
    public DeviceParam(String prefix, ObjectType objectType, String identifier, String alias) {
        this.prefix = PARAM_PREFIX + prefix;
        this.alias = alias;
        this.objectType = objectType;
        if (identifier != null) {
            identifier = identifier.toUpperCase();
        }
        this.identifier = identifier;
    }

    /**
     * Copies the already-prefixed key base as it is, so the copy writes to the same keys as the
     * source.
     */
    public DeviceParam(DeviceParam other) {
        this.prefix = other.prefix;
        this.alias = other.alias;
        this.identifier = other.identifier;
        this.objectType = other.objectType;
        this.applicationNames = other.applicationNames;
    }

    /**
     * Reads the four keys under DEVICE_ plus prefix, with UNKNOWN's name as the default for the
     * object type; the identifier is taken as stored, without uppercasing.
     */
    public DeviceParam(String prefix, Action action) {
        this.prefix = PARAM_PREFIX + prefix;

        objectType = ObjectType.getByName(action.getActionParameter(this.prefix + PARAM_OBJECT_TYPE, ObjectType.UNKNOWN.getName()));
        identifier = action.getActionParameter(this.prefix + PARAM_IDENTIFIER);
        alias = action.getActionParameter(this.prefix + PARAM_ALIAS);
        applicationNames = action.getActionParameter(this.prefix + PARAM_CLUSTER);
    }

    /**
     * A null value removes the key rather than storing null.
     */
    private void setParamter(Action action, String key, String value) {
        if (value != null) {
            action.setActionParameter(key, value);
        } else {
            action.removeActionParameter(key);
        }
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(Action action, String alias) {
        this.alias = alias;
        setParamter(action, prefix + PARAM_ALIAS, alias);
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Uppercases before storing, so the field and the action key agree: "abc" becomes "ABC" in
     * both.
     */
    public void setIdentifier(Action action, String identifier) {
        if (identifier != null) {
            identifier = identifier.toUpperCase();
        }
        this.identifier = identifier;
        setParamter(action, prefix + PARAM_IDENTIFIER, identifier);
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public void setObjectType(Action action, ObjectType objectType) {
        this.objectType = objectType;
        if (objectType != null) {
            action.setActionParameter(prefix + PARAM_OBJECT_TYPE, objectType.getName());
        } else {
            action.removeActionParameter(prefix + PARAM_OBJECT_TYPE);
        }
    }

    public String getApplicationNames() {
        return applicationNames;
    }

    /**
     * Only a non-null value reaches the action; null changes just the field.
     */
    public void setApplicationNames(Action action, String applicationNames) {
        this.applicationNames = applicationNames;
        if (applicationNames != null) {
            setParamter(action, prefix + PARAM_CLUSTER, applicationNames);
        }
    }


    /**
     * Rewrites every field under this instance's prefix; null fields remove their keys, except
     * application names as handled by setApplicationNames.
     */
    public void toActionParams(Action action) {
        setObjectType(action, objectType);
        setIdentifier(action, identifier);
        setAlias(action, alias);
        setApplicationNames(action, applicationNames);
    }

    /**
     * First calls removeActionParameters with the DEVICE_ prefix and writes the count, then binds
     * a fresh DeviceParam to each index prefix and copies the source entry through it. For
     * example, index 2 writes DEVICE_2_IDENTIFIER. The returned array holds these new bound
     * objects and the input entries are left as they were; a null entry clears its slot's keys.
     */
    public static DeviceParam[] toActionParams(Action action, DeviceParam[] other) {
        assert action != null : "params is null";

        if (other == null) {
            other = new DeviceParam[0];
        }

        action.removeActionParameters(PARAM_PREFIX);
        setDeviceCount(action, other.length);

        DeviceParam[] deviceParams = new DeviceParam[other.length];

        for (int i = 0; i < other.length; i++) {
            String indexPrefix = String.valueOf(i) + '_';
            deviceParams[i] = new DeviceParam(indexPrefix);
            deviceParams[i].setDeviceParam(action, other[i]);
        }

        return deviceParams;
    }

    /**
     * Same key layout as the DeviceParam overload, but type, identifier and alias come from each
     * Device and application names are not written.
     */
    public static DeviceParam[] toActionParams(Action action, Device device[]) {
        assert action != null : "action is null";

        if (device == null) {
            device = new Device[0];
        }

        action.removeActionParameters(PARAM_PREFIX);
        setDeviceCount(action, device.length);

        DeviceParam[] deviceParams = new DeviceParam[device.length];

        for (int i = 0; i < device.length; i++) {
            String indexPrefix = String.valueOf(i) + '_';
            deviceParams[i] = new DeviceParam(indexPrefix);
            deviceParams[i].setDeviceParam(action, device[i].getType(), device[i].getIdentifier(), device[i].getAlias());
        }

        return deviceParams;
    }

    public static DeviceParam getDeviceParam(Action action, String prefix) {
        assert action != null : "action is null";

        return new DeviceParam(prefix, action);
    }

    /**
     * Reads DEVICE_COUNT, defaulting to 0, and rebuilds one DeviceParam per index with the same
     * "i_" prefix the writers use, so index 0 reads DEVICE_0_OBJECT_TYPE and its siblings.
     */
    public static DeviceParam[] getDeviceParamArray(Action action) {
        assert action != null : "action is null";

        int portCount = action.getActionParameter(DeviceParam.PARAM_DEVICE_COUNT, 0);
        DeviceParam[] deviceParams = new DeviceParam[portCount];
        for (int i = 0; i < deviceParams.length; i++) {
            String indexPrefix = String.valueOf(i) + '_';
            deviceParams[i] = getDeviceParam(action, indexPrefix);
        }

        return deviceParams;
    }

    /**
     * A count of zero removes the key instead of storing 0, which readers then take as the default
     * 0.
     */
    private static void setDeviceCount(Action action, int count) {
        if (count > 0) {
            action.setActionParameter(PARAM_DEVICE_COUNT, count);
        } else {
            action.removeActionParameters(PARAM_DEVICE_COUNT);
        }
    }

    public DeviceParam getParentParam() {
        return parentParam;
    }

    public void setParentParam(DeviceParam parentParam) {
        this.parentParam = parentParam;
    }

    /**
     * Compares alias, identifier, object type and application names only; prefix and parentParam
     * are ignored, so the same device bound at two indexes is equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceParam)) {
            return false;
        }

        DeviceParam deviceParam = (DeviceParam) o;

        if (alias != null ? !alias.equals(deviceParam.alias) : deviceParam.alias != null) {
            return false;
        }
        if (identifier != null
                ? !identifier.equals(deviceParam.identifier)
                : deviceParam.identifier != null) {
            return false;
        }
        if (objectType != null ? !objectType.equals(deviceParam.objectType) : deviceParam.objectType != null) {
            return false;
        }
        if (applicationNames != null ? !applicationNames.equals(deviceParam.applicationNames) : deviceParam.applicationNames != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = objectType != null ? objectType.hashCode() : 0;
        result = 29 * result + (identifier != null ? identifier.hashCode() : 0);
        result = 29 * result + (alias != null ? alias.hashCode() : 0);
        result = 29 * result + (applicationNames != null ? applicationNames.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DeviceParam{");
        sb.append("objectType:").append(objectType);
        sb.append(" identifier:").append(identifier);
        sb.append(" alias:").append(alias);
        if (applicationNames != null) {
            sb.append(" applicationName:").append(applicationNames);
        }
        sb.append("}");
        return sb.toString();
    }

    public void setDeviceParam(Action action, ObjectType objectType, String identifier, String alias, String applicationName) {
        setDeviceParam(action, objectType, identifier, alias);
        setApplicationNames(action, applicationName);
    }

    /**
     * Type, alias and identifier each write or remove their own key; the identifier is uppercased
     * by its setter.
     */
    public void setDeviceParam(Action action, ObjectType objectType, String identifier, String alias) {
        setObjectType(action, objectType);
        setAlias(action, alias);
        setIdentifier(action, identifier);
    }

    /**
     * A null device clears all four values; otherwise application names keep their current value.
     */
    public void setDeviceParam(Action action, Device device) {
        if (device == null) {
            setDeviceParam(action, null, null, null, null);
        } else {
            setDeviceParam(action, device.getType(), device.getIdentifier(), device.getAlias());
        }
    }

    public void setDeviceParam(Action action, DeviceParam other) {
        if (other == null) {
            setDeviceParam(action, null, null, null, null);
        } else {
            setDeviceParam(action, other.getObjectType(), other.getIdentifier(), other.getAlias(), other.getApplicationNames());
        }
    }

    public static String getDescription(DeviceParam[] devices, ResourceBundle resources, String prefix) {
        return getDescription(Arrays.asList(devices), resources, prefix);
    }

    /**
     * Joins each device's alias, falling back to its identifier and then to "Unknown", using the
     * bundle text at prefix.separator. The result is substituted as argument 0 into the
     * prefix.details pattern. With alias "a", a second device whose only value is identifier "X",
     * and separator ", ", argument 0 is "a, X"; an empty list gives an empty argument.
     */
    public static String getDescription(Iterable<DeviceParam> devices, ResourceBundle resources, String prefix) {
        String separator = resources.getString(prefix + ".separator");
        StringBuilder hostsStr = new StringBuilder();
        int i = 0;
        for (DeviceParam device : devices) {
            if (i > 0) {
                hostsStr.append(separator);
            }

            String deviceName = device.getAlias();
            if (deviceName == null) {
                deviceName = device.getIdentifier();
            }
            if (deviceName == null) {
                deviceName = "Unknown";
            }

            hostsStr.append(deviceName);
            i++;
        }

        Object[] args = new Object[1];
        args[0] = hostsStr.toString();
        MessageFormat formatter = new MessageFormat(resources.getString(prefix + ".details"));

        return formatter.format(args);
    }

    /**
     * Only the identifier decides emptiness, so a param holding just an alias or a type still
     * counts as empty.
     */
    public boolean isEmpty() {
        return getIdentifier() == null;
    }
}
