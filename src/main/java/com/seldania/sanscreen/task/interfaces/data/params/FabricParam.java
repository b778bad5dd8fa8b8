/*
 * Describes one fabric (WWN, alias, VSAN flag and ID) and its principal switch, and keeps these in
 * an Action's parameters under FABRIC_-prefixed keys. The principal switch is a nested DeviceParam
 * whose keys are derived from the fabric prefix. As a result, a FabricParam writes both fabric
 * keys and DEVICE_-prefixed principal keys into the same action. The static toActionParams writes
 * an indexed list with FABRIC_COUNT. getFabric resolves the stored values against an Inventory,
 * and getDescription with fillDescription renders localized text stored back as FABRIC and
 * FABRIC_SHORT.
 */
package com.seldania.sanscreen.task.interfaces.data.params;

import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;
import java.util.ResourceBundle;

public class FabricParam implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Uppercased by the value constructors, but stored as given by setWwn and the Action
     * constructor.
     */
    private String wwn;
    private String alias;
    private DeviceParam principalSwitchParam;
    private boolean vsan = false;
    /**
     * Meaningful only when vsan is true; the setFabricParam overloads store Integer.MIN_VALUE when
     * there is no fabric or, for Device input, no VSAN.
     */
    private int vsanId = 0;
    private String prefix;
    /**
     * Not written to the action, not copied by the copy constructor, and ignored by equals and
     * hashCode.
     */
    DeviceParam[] addVsanChassis = new DeviceParam[0];

    public static final transient String PARAM_PREFIX = "FABRIC_";
    public static final transient String PARAM_WWN = "WWN";
    public static final transient String PARAM_ALIAS = "ALIAS";
    public static final transient String PARAM_IS_VSAN = "IS_VSAN";
    public static final transient String PARAM_VSAN_ID = "VSAN_ID";
    public static final transient String PARAM_FABRIC_COUNT = PARAM_PREFIX + "COUNT";

    /**
     * Principal keys nest inside the fabric prefix, and DeviceParam then adds DEVICE_ in front, so
     * prefix "0_" gives DEVICE_FABRIC_0_PRINCIPAL_SWITCH_IDENTIFIER.
     */
    public static final transient String PRINCIPAL_SWITCH_ = "PRINCIPAL_SWITCH_";

    /**
     * Binds to FABRIC_ plus the given prefix; the principal starts as a SWITCH with no identifier
     * or alias, and nothing is written to an action yet.
     */
    public FabricParam(String prefix) {
        this.prefix = PARAM_PREFIX + prefix;
        this.principalSwitchParam = new DeviceParam(this.prefix + PRINCIPAL_SWITCH_, ObjectType.SWITCH, null, null);
    }

    /**
     * Uses the bare FABRIC_ prefix with no index; the fabric WWN and the principal WWN are
     * uppercased, and VSAN stays off with ID 0.
     */
    public FabricParam(String wwn, String alias, String principalAlias, String principalWwn) {
        this.prefix = PARAM_PREFIX;
        this.wwn = wwn;
        if (wwn != null) {
            this.wwn = wwn.toUpperCase();
        }
        this.alias = alias;
        principalSwitchParam = new DeviceParam(prefix + PRINCIPAL_SWITCH_, ObjectType.SWITCH, principalWwn, principalAlias);
    }

    public FabricParam(String wwn, String alias, String principalAlias, String principalWwn, boolean vsan, int vsanId) {
        this.prefix = PARAM_PREFIX;
        this.wwn = wwn;
        if (wwn != null) {
            this.wwn = wwn.toUpperCase();
        }
        this.alias = alias;
        this.vsan = vsan;
        this.vsanId = vsanId;
        principalSwitchParam = new DeviceParam(prefix + PRINCIPAL_SWITCH_, ObjectType.SWITCH, principalWwn, principalAlias);
    }

    /**
     * Goes through the value constructor, so the copy has the bare FABRIC_ prefix whatever prefix
     * the source had, and an empty addVsanChassis.
     */
    public FabricParam(FabricParam other) {
        this(other.getWwn(), other.getAlias(), other.getPrincipalAlias(), other.getPrincipalWwn(), other.isVsan(), other.getVsanId());
    }

    /**
     * Reads the fabric keys with defaults false and 0 for the VSAN pair, then loads the principal
     * from its nested keys. Setting the principal type writes the SWITCH type key back, so reading
     * a fabric also changes the action.
     */
    public FabricParam(String prefix, Action action) {
        this.prefix = PARAM_PREFIX + prefix;
        wwn = action.getActionParameter(this.prefix + PARAM_WWN);
        alias = action.getActionParameter(this.prefix + PARAM_ALIAS);
        vsan = action.getActionParameter(this.prefix + PARAM_IS_VSAN, false);
        vsanId = action.getActionParameter(this.prefix + PARAM_VSAN_ID, 0);
        principalSwitchParam = DeviceParam.getDeviceParam(action, this.prefix + PRINCIPAL_SWITCH_);
        principalSwitchParam.setObjectType(action, ObjectType.SWITCH);
    }

    public String getWwn() {
        return wwn;
    }

    public void setWwn(Action action, String wwn) {
        this.wwn = wwn;
        setParamter(action, prefix + PARAM_WWN, wwn);
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(Action action, String alias) {
        this.alias = alias;
        setParamter(action, prefix + PARAM_ALIAS, alias);
    }

    public String getPrincipalAlias() {
        return principalSwitchParam.getAlias();
    }

    public void setPrincipalAlias(Action action, String alias) {
        principalSwitchParam.setAlias(action, alias);
    }

    private void setPrincipalType(Action action) {
        principalSwitchParam.setObjectType(action, ObjectType.SWITCH);
    }

    public String getPrincipalWwn() {
        return principalSwitchParam.getIdentifier();
    }

    public void setPrincipalWwn(Action action, String wwn) {
        principalSwitchParam.setIdentifier(action, wwn);
    }

    public boolean isVsan() {
        return vsan;
    }

    /**
     * Primitive values are always written, never removed, so false and 0 still appear as keys.
     */
    public void setVsan(Action action, boolean vsan) {
        this.vsan = vsan;
        action.setActionParameter(prefix + PARAM_IS_VSAN, vsan);
    }

    public int getVsanId() {
        return vsanId;
    }

    public void setVsanId(Action action, int vsanId) {
        this.vsanId = vsanId;
        action.setActionParameter(prefix + PARAM_VSAN_ID, vsanId);
    }

    private void setParamter(Action action, String key, String value) {
        if (value != null) {
            action.setActionParameter(key, value);
        } else {
            action.removeActionParameter(key);
        }
    }

    /**
     * Writes every fabric key, then the principal's keys under their own nested prefix.
     */
    public void toActionParams(Action action) {
        setVsan(action, vsan);
        setVsanId(action, vsanId);
        setAlias(action, alias);
        setWwn(action, wwn);
        principalSwitchParam.toActionParams(action);
    }

    /**
     * Replaces each array element in place with a new FabricParam bound to index prefix "i_", and
     * copies the old element's values into the action through it. The caller's array ends up
     * holding the bound objects. A null array only resets the keys and the count.
     */
    public static void toActionParams(Action action, FabricParam[] fabricParams) {
        assert action != null : "params is null";

        if (fabricParams == null) {
            fabricParams = new FabricParam[0];
        }

        action.removeActionParameters(PARAM_PREFIX);
        setFabricCount(action, fabricParams.length);

        for (int i = 0; i < fabricParams.length; i++) {
            String indexPrefix = String.valueOf(i) + '_';
            FabricParam source = fabricParams[i];
            fabricParams[i] = new FabricParam(indexPrefix);
            fabricParams[i].setFabricParam(action, source);
        }
    }

    public static FabricParam getFabricParam(Action action, String prefix) {
        assert action != null : "action is null";

        return new FabricParam(prefix, action);
    }

    private static void setFabricCount(Action action, int count) {
        if (count > 0) {
            action.setActionParameter(PARAM_FABRIC_COUNT, count);
        } else {
            action.removeActionParameters(PARAM_FABRIC_COUNT);
        }
    }

    /**
     * A null fabric clears WWN, alias and principal and sets the VSAN ID to Integer.MIN_VALUE,
     * while the VSAN flag keeps its last value. A non-VSAN fabric also gets Integer.MIN_VALUE,
     * which fillDescription's ID check of at least 1 rejects.
     */
    public void setFabricParam(Action action, Device fabric, Device principal) {
        if (fabric == null) {
            setWwn(action, null);
            setAlias(action, null);
            setPrincipalWwn(action, null);
            setPrincipalAlias(action, null);
            setVsanId(action, Integer.MIN_VALUE);
        } else {
            setWwn(action, fabric.getWwn());
            setAlias(action, fabric.getAlias());
            if (principal == null) {
                setPrincipalWwn(action, null);
                setPrincipalAlias(action, null);
            } else {
                setPrincipalWwn(action, principal.getWwn());
                setPrincipalAlias(action, principal.getAlias());
            }

            // The flag is set first because isVsan below reads the field just written.
            setVsan(action, fabric.isVsanEnabled());
            if (isVsan()) {
                setVsanId(action, fabric.getVsanId());
            } else {
                setVsanId(action, Integer.MIN_VALUE);
            }
        }
    }

    /**
     * The fabric's identifier becomes the WWN and the principal type is rewritten as SWITCH; when
     * the fabric is not null, the VSAN flag and ID keep their current values.
     */
    public void setFabricParam(Action action, DeviceParam fabric, DeviceParam principal) {
        if (fabric == null) {
            setWwn(action, null);
            setAlias(action, null);
            setPrincipalWwn(action, null);
            setPrincipalAlias(action, null);
            setVsanId(action, Integer.MIN_VALUE);
            setPrincipalType(action);
        } else {
            setWwn(action, fabric.getIdentifier());
            setAlias(action, fabric.getAlias());
            setPrincipalType(action);
            if (principal == null) {
                setPrincipalWwn(action, null);
                setPrincipalAlias(action, null);
            } else {
                setPrincipalWwn(action, principal.getIdentifier());
                setPrincipalAlias(action, principal.getAlias());
            }
        }
    }

    /**
     * Copies every field of the other FabricParam, including VSAN flag and ID. Null resets the ID
     * to Integer.MIN_VALUE and clears the names, but leaves the flag as it was.
     */
    public void setFabricParam(Action action, FabricParam other) {
        if (other == null) {
            setVsanId(action, Integer.MIN_VALUE);
            setAlias(action, null);
            setWwn(action, null);
            setPrincipalAlias(action, null);
            setPrincipalWwn(action, null);
            setPrincipalType(action);
        } else {
            setVsan(action, other.vsan);
            setVsanId(action, other.vsanId);
            setAlias(action, other.alias);
            setWwn(action, other.wwn);
            setPrincipalAlias(action, other.getPrincipalAlias());
            setPrincipalWwn(action, other.getPrincipalWwn());
            setPrincipalType(action);
        }
    }

    /**
     * Without a principal WWN, looks up the fabric by its own WWN. Otherwise it finds the
     * principal switch and returns the device at its root ID. For a VSAN fabric, a physical switch
     * is first mapped to its logical switch for vsanId, and that switch's root is returned. A
     * switch or logical switch that cannot be found gives null.
     */
    public com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device getFabric(Inventory inventory) {
        String wwn = getPrincipalWwn();

        if (wwn == null) {
            return inventory.findFabricByWwn(getWwn());
        }

        com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device swtch = inventory.findDeviceByWwn(wwn);
        if (swtch == null) {
            return null;
        }

        if (isVsan()) {
            if (swtch.getObjectType() == ObjectType.LOGICAL_SWITCH) {
                return inventory.findDevice(swtch.getRootId());
            } else {
                com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device logicalSwitch =
                        inventory.findLogicalSwitch(swtch.getId(), getVsanId());
                if (logicalSwitch == null) {
                    return null;
                }
                return inventory.findDevice(logicalSwitch.getRootId());
            }
        } else {
            return inventory.findDevice(swtch.getRootId());
        }
    }

    /**
     * Swaps in the short WWN form only when fullWwn is false and the alias equals the WWN itself;
     * a distinct alias is kept as given.
     */
    public String getDescription(ResourceBundle resources, boolean fullWwn) {
        String principalNameOrWwn = getPrincipalAlias();

        if (!fullWwn && principalNameOrWwn != null && principalNameOrWwn.equals(getPrincipalWwn())) {
            principalNameOrWwn = Action.getShortWWN(getPrincipalWwn());
        }

        String fabricNameOrWwn = getAlias();

        if (!fullWwn && fabricNameOrWwn != null && fabricNameOrWwn.equals(getWwn())) {
            fabricNameOrWwn = Action.getShortWWN(getWwn());
        }

        return Device.getFabricDescription(resources, isVsan(), fabricNameOrWwn, principalNameOrWwn, getVsanId());
    }

    /**
     * Writes both texts only when there is something to show: a non-VSAN fabric needs a WWN, and a
     * VSAN fabric needs an alias or a VSAN ID of at least 1. A VSAN fabric with no alias and ID
     * Integer.MIN_VALUE writes nothing and leaves any existing FABRIC keys in place.
     */
    public static void fillDescription(Action action, ResourceBundle resources, FabricParam fabric) {
        assert action != null : "action is null";

        if (fabric != null
                && (fabric.isVsan() || fabric.getWwn() != null)
                && (!fabric.isVsan() || (fabric.getAlias() != null || fabric.getVsanId() >= 1))) {
            // Puts straight into the parameter map; the first text keeps whole WWNs and the second
            // abbreviates WWNs that stand in for names.
            action.getActionParameters().put("FABRIC", fabric.getDescription(resources, true));
            action.getActionParameters().put("FABRIC_SHORT", fabric.getDescription(resources, false));
        }
    }

    public static void cleanDescription(Action action) {
        action.removeActionParameter("FABRIC");
        action.removeActionParameter("FABRIC_SHORT");
    }

    public DeviceParam getPrincipalSwitchParam() {
        return principalSwitchParam;
    }

    /**
     * Returns the stored array itself, and the setter keeps the caller's array as it is, so later
     * changes on either side are shared.
     */
    public DeviceParam[] getAddVsanChassis() {
        return addVsanChassis;
    }

    public void setAddVsanChassis(DeviceParam[] addVsanChassis) {
        // Null is stored as an empty array.
        if (addVsanChassis == null) {
            addVsanChassis = new DeviceParam[0];
        }
        this.addVsanChassis = addVsanChassis;
    }

    /**
     * Compares WWN, alias, VSAN flag and ID only; the principal switch, prefix and addVsanChassis
     * are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FabricParam)) {
            return false;
        }

        FabricParam fabricParam = (FabricParam) o;

        return vsan == fabricParam.vsan &&
                vsanId == fabricParam.vsanId &&
                !(alias != null ? !alias.equals(fabricParam.alias) : fabricParam.alias != null) &&
                !(wwn != null ? !wwn.equals(fabricParam.wwn) : fabricParam.wwn != null);

    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals with multiplier 29, counting the flag as 1 or 0.
        int result = wwn != null ? wwn.hashCode() : 0;
        result = 29 * result + (alias != null ? alias.hashCode() : 0);
        result = 29 * result + (vsan == true ? 1 : 0);
        result = 29 * result + vsanId;
        return result;
    }

    @Override
    public String toString() {
        return "FabricParam{" +
                "wwn:" + wwn +
                ", alias:" + alias +
                ", principal wwn:" + principalSwitchParam.getIdentifier() +
                ", principal alias:" + principalSwitchParam.getAlias() +
                ", vsan:" + vsan +
                ", vsanId:" + vsanId +
                '}';
    }

}
