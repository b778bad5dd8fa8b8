/*
 * Models a task action that adds a VSAN on one or more switches, holding the VSAN fabric
 * parameter, the chosen switches and the logical-switch and VSAN policies. Setters write through
 * to the inherited action-parameter map. The restoring constructor rebuilds the fields from that
 * map through setActionParameters, which also records baseline copies of the VSAN and switch
 * parameters. getUpdateParams compares the current values to those baselines to report
 * replacements, and updateParams hands switch changes to Consistency. getDescription puts
 * temporary keys into the parameter map only while the superclass renders the text, then removes
 * them.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.task.interfaces.data.params.FabricParam;
import com.seldania.sanscreen.task.interfaces.data.params.FabricPolicy;
import com.seldania.sanscreen.task.interfaces.data.params.SwitchPolicy;
import com.seldania.sanscreen.types.DomainIdTypeType;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class AddVsanAction extends Action {

    private static final long serialVersionUID = 1L;

    public static final transient ActionUIType TYPE = ActionUIType.ADD_NEW_VSAN;

    /**
     * Resource key that DeviceParam.getDescription uses to label the switch list; it is built from
     * TYPE, so it follows the action type's name.
     */
    public static final transient String RESOURCE_SWITCHES = "action." + TYPE + ".SWITCHES";

    public static final FabricPolicy DEFAULT_FABRIC_POLICY = new FabricPolicy();
    /**
     * Defaults that every new instance starts with until a setter replaces them; the policy fields
     * refer to these static objects rather than holding their own.
     */
    public static final SwitchPolicy DEFAULT_LOGICAL_SWITCH_POLICY = new SwitchPolicy(128, DomainIdTypeType.PREFERRED, 0);

    private DeviceParam[] switchParams = new DeviceParam[0];
    private DeviceParam[] oldSwitchParams;
    private FabricParam vsanParam = new FabricParam("");
    private FabricParam oldVsanParam;

    private SwitchPolicy logicalSwitchPolicy = DEFAULT_LOGICAL_SWITCH_POLICY;
    private FabricPolicy vsanPolicy = DEFAULT_FABRIC_POLICY;

    public AddVsanAction() {
        super(TYPE);

        // Marks the new fabric parameter as a VSAN for this action; the restoring constructor gets
        // that state from the stored parameters instead.
        vsanParam.setVsan(this, true);
    }

    public AddVsanAction(ActionData other, Map actionParameters) {
        super(other, actionParameters);

        // Rebuilds the fields and baselines from the stored parameters; getUpdateParams needs
        // oldSwitchParams and oldVsanParam, which only setActionParameters assigns.
        setActionParameters();
    }

    public DeviceParam[] getSwitches() {
        return switchParams;
    }

    public void setSwitches(DeviceParam[] switches) {
        this.switchParams = DeviceParam.toActionParams(this, switches);
    }

    public void setSwitches(Device[] switches) {
        this.switchParams = DeviceParam.toActionParams(this, switches);
    }

    @Override
    public String getDescription(ResourceBundle rb) {
        // Becomes true only when there are two or more switches, which adds an empty WITH_POLICY
        // key.
        boolean allDevicesWithVarioustArguments = false;
        if (rb != null) {
            FabricParam.fillDescription(this, rb, vsanParam);
            if (getSwitches() != null && getSwitches().length > 0) {
                getActionParameters().put("SWITCHES", DeviceParam.getDescription(this.switchParams, rb, RESOURCE_SWITCHES));
                // Policy text is shown only for a single switch, and only when both policies
                // exist; with two or more switches, generic multiple-switch strings from the
                // bundle are used instead.
                if (switchParams.length == 1) {
                    if (this.logicalSwitchPolicy != null && this.vsanPolicy != null) {
                        getActionParameters().put("SWITCH_POLICY", this.logicalSwitchPolicy.getDescription(rb));
                        getActionParameters().put("FABRIC_POLICY", this.vsanPolicy.getDescription(rb));
                    }
                } else {
                    allDevicesWithVarioustArguments = true;
                    getActionParameters().put("SWITCH_POLICY", rb.getString("action.ADD_NEW_VSAN.SWITCH_POLICY.MULTIPLE_SWITCH.default"));
                    getActionParameters().put("FABRIC_POLICY", rb.getString("action.ADD_NEW_VSAN.FABRIC_POLICY.MULTIPLE_SWITCH.default"));
                }
            }

            if (allDevicesWithVarioustArguments) {
                getActionParameters().put("WITH_POLICY", "");
            }
        }
        // The superclass builds the text from the parameter map, so the temporary keys must be
        // present here and removed afterwards so they don't persist with the action.
        String description = super.getDescription(rb);

        if (rb != null) {
            FabricParam.cleanDescription(this);

            getActionParameters().remove("SWITCHES");
            getActionParameters().remove("WITH_POLICY");
            getActionParameters().remove("SWITCH_POLICY");
            getActionParameters().remove("FABRIC_POLICY");
        }
        return description;
    }

    public FabricParam getVsanParam() {
        return vsanParam;
    }

    public void setVsanParam(FabricParam vsanParam) {
        this.vsanParam.setFabricParam(this, vsanParam);
    }

    public SwitchPolicy getLogicalSwitchPolicy() {
        return logicalSwitchPolicy;
    }

    public void setLogicalSwitchPolicy(SwitchPolicy logicalSwitchPolicy) {
        this.logicalSwitchPolicy = logicalSwitchPolicy;
        if (logicalSwitchPolicy != null) {
            // Keeps the stored parameters in step with the field; null clears the policy's keys.
            logicalSwitchPolicy.toActionParameters(this);
        } else {
            SwitchPolicy.removeActionParameters(this);
        }
    }

    public FabricPolicy getVsanPolicy() {
        return vsanPolicy;
    }

    public void setVsanPolicy(FabricPolicy vsanPolicy) {
        this.vsanPolicy = vsanPolicy;
        if(vsanPolicy != null) {
            vsanPolicy.toActionParameters(this);
        } else {
            FabricPolicy.removeActionParameters(this);
        }
    }

    @Override
    public Map getUpdateParams() {
        Map paramsMap = new HashMap();

        // Keys are the old values and values are their replacements. Example: old switches [A, B]
        // and current [A, C] give B mapped to C, plus the VSAN entry, because a switch changed.
        if (!vsanParam.equals(oldVsanParam)) {
            paramsMap.put(oldVsanParam, vsanParam);
        }
        // Only positions present in both arrays are compared; extra switches on either side are
        // not reported.
        final int minLength = Math.min(switchParams.length, oldSwitchParams.length);
        for (int i = 0; i < minLength; i++) {
            if (!oldSwitchParams[i].equals(switchParams[i])) {
                paramsMap.put(oldSwitchParams[i], switchParams[i]);
                paramsMap.put(oldVsanParam, vsanParam);
            }
        }
        return paramsMap;
    }

    @Override
    public void setActionParameters() {
        this.vsanParam = FabricParam.getFabricParam(this, "");
        this.logicalSwitchPolicy = SwitchPolicy.getSwitchPolicy(this);
        this.vsanPolicy = FabricPolicy.getFabricPolicy(this);

        switchParams = DeviceParam.getDeviceParamArray(this);
        oldSwitchParams = DeviceParam.getDeviceParamArray(this);
        oldVsanParam = new FabricParam(this.vsanParam);

        // Ties each fabric parameter to its own switch array, so the baseline VSAN and the current
        // VSAN each refer to their matching chassis list.
        this.vsanParam.setAddVsanChassis(this.switchParams);
        oldVsanParam.setAddVsanChassis(oldSwitchParams);
    }

    @Override
    public boolean updateParams(Map paramsMap) {
        // Only the switch parameters are passed; the result is whatever Consistency reports.
        return Consistency.updateDeviceParam(this, paramsMap, switchParams);
    }

    public DeviceParam[] getSwitchParams() {
        return switchParams;
    }

}
