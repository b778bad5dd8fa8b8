/*
 * Models a task action that creates a zone in a fabric, holding the zone name and the fabric with
 * its principal switch. Setters write into the inherited action-parameter map. The restoring
 * constructor rebuilds both parameters from that map through setActionParameters and keeps
 * baseline copies of them. getUpdateParams reports the zone as replaced when the zone, fabric or
 * principal switch differs from its baseline, and updateParams lets Consistency apply fabric
 * changes.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.task.interfaces.data.params.FabricParam;
import com.seldania.sanscreen.task.interfaces.data.params.ZoneParam;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class AddZoneAction extends Action {

    private static final long serialVersionUID = 1L;

    /**
     * Replaced by setActionParameters on restore; the old* baselines are assigned only there.
     */
    private FabricParam fabricParam = new FabricParam("");
    private FabricParam oldFabricParam;
    private ZoneParam zoneParam = new ZoneParam("");
    private ZoneParam oldZoneParam;

    public static final transient ActionUIType TYPE = ActionUIType.ADD_NEW_ZONE;

    public AddZoneAction() {
        super(TYPE);
    }

    public AddZoneAction(ActionData other, Map actionParameters) {
        super(other, actionParameters);

        setActionParameters();
    }

    public FabricParam getFabricParam() {
        return fabricParam;
    }

    public ZoneParam getZoneParam() {
        return zoneParam;
    }

    public FabricParam getFabric() {
        return fabricParam;
    }

    /**
     * Writes each field separately, so each value goes into the parameter map under the fabric
     * parameter's keys.
     */
    public void setFabric(String wwn, String alias, String principalWwn, String principalAlias) {
        this.fabricParam.setWwn(this, wwn);
        this.fabricParam.setAlias(this, alias);
        this.fabricParam.setPrincipalWwn(this, principalWwn);
        this.fabricParam.setPrincipalAlias(this, principalAlias);
    }

    public void setFabric(FabricParam fabricParam) {
        this.fabricParam.setFabricParam(this, fabricParam);
    }

    public void setFabric(Device fabric, Device principal) {
        this.fabricParam.setFabricParam(this, fabric, principal);
    }

    public String getZoneName() {
        return zoneParam.getName();
    }

    public void setZoneName(String zoneName) {
        this.zoneParam.setName(this, zoneName);
    }

    @Override
    public String getDescription(ResourceBundle rb) {
        if (rb != null) {
            // Fabric text is added only for the superclass render and cleared right after, so
            // nothing extra stays in the parameters.
            FabricParam.fillDescription(this, rb, fabricParam);
        }
        String description = super.getDescription(rb);
        if (rb != null) {
            FabricParam.cleanDescription(this);
        }
        return description;
    }

    @Override
    public void setActionParameters() {
        this.fabricParam = FabricParam.getFabricParam(this, "");
        this.oldFabricParam = new FabricParam(this.fabricParam);

        this.zoneParam = ZoneParam.getZoneParam(this, "");
        this.oldZoneParam = new ZoneParam(this.zoneParam);

        // Links each zone to its own fabric, the current zone to the current fabric and the
        // baseline zone to the baseline fabric, so the equality checks compare matching pairs.
        this.zoneParam.setFabricParam(this.fabricParam);
        this.oldZoneParam.setFabricParam(this.oldFabricParam);
    }

    @Override
    public Map getUpdateParams() {
        Map map = new HashMap();

        DeviceParam principalSwitchParam = fabricParam.getPrincipalSwitchParam();
        DeviceParam principalSwitchParamOld = oldFabricParam.getPrincipalSwitchParam();
        // the zone also counts as changed when its fabric or principal switch changed
        if (!zoneParam.equals(oldZoneParam) || !fabricParam.equals(oldFabricParam) || !principalSwitchParam.equals(principalSwitchParamOld)) {
            // The baseline zone is the only possible key, mapped to the current zone; when nothing
            // changed, the map is empty.
            map.put(oldZoneParam, zoneParam);
        }
        return map;
    }

    @Override
    public boolean updateParams(Map paramsMap) {
        // Only the fabric parameter is passed here; zone parameters are not updated by this call.
        return Consistency.updateFabricParam(this, paramsMap, fabricParam);
    }

}
