/*
 * Represents an action that enables a named zoning configuration on one fabric. The fabric is held
 * in a FabricParam and the name in configName, which is mirrored into the parameter map under
 * ZONE_CONFIG_NAME. setActionParameters restores both from that map when the action is built from
 * ActionData. getDescription inserts a formatted ZONE_CONFIG entry only for the duration of the
 * superclass call.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.task.interfaces.data.params.FabricParam;

import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;

public class EnableZoningConfigAction extends Action {
    private static final long       serialVersionUID  = 1L;
    FabricParam                     fabricParam       = new FabricParam ("");
    String                          configName;
    public static final transient String ZONE_CONFIG_NAME = "ZONE_CONFIG_NAME";
    public final static transient ActionUIType TYPE              = ActionUIType.ENABLE_ZONING_CONFIG;

    public EnableZoningConfigAction () {
        super (TYPE);
        // Puts a null ZONE_CONFIG_NAME entry into the map and clears the field for a fresh action.
        setConfigName (null);
    }
    public EnableZoningConfigAction (final ActionData otherData, final Map <String, String> actionParameters) {
        super (otherData, actionParameters);
        setActionParameters ();
    }
    public EnableZoningConfigAction (final String fabricWwn, final String configName, final String owner,
                                     final String comments) {
        super (owner, comments, TYPE);
        // The fabric WWN is passed as both the first and the second FabricParam argument.
        setFabric (new FabricParam (fabricWwn, fabricWwn, null, null));
        setConfigName (configName);
    }
    public FabricParam getFabricParam () {
        return fabricParam;
    }
    
    public FabricParam getFabric () {
        return fabricParam;
    }
    public void setFabric (final FabricParam fabricParam) {
        // Copies the values into the existing fabricParam through setFabricParam instead of
        // reassigning the field. The object returned by getFabric and getFabricParam therefore
        // stays the same one.
        this.fabricParam.setFabricParam (this, fabricParam);
    }
    public void setFabric (final Device fabric, final Device principal) {
        fabricParam.setFabricParam (this, fabric, principal);
    }
    public String getConfigName () {
        return configName;
    }
    public void setConfigName (final String configName) {
        getActionParameters ().put (ZONE_CONFIG_NAME, configName); // Add a new Action Parameter
        this.configName = configName;
    }
    @Override
    public String getDescription (final ResourceBundle resourceBundle) {
        // ZONE_CONFIG is added only when the bundle, the name and the fabric WWN are all present.
        // The format gets the name as argument 0 and the fabric description as argument 1.
        if (resourceBundle != null && configName != null && fabricParam.getWwn () != null) {
            final String formatKey = "action.ENABLE_ZONING_CONFIG.ZONE_CONFIG.details";
            final MessageFormat mf = new MessageFormat (resourceBundle.getString (formatKey));
            getActionParameters ().put ("ZONE_CONFIG",
                            mf.format (new Object[] {configName, fabricParam.getDescription (resourceBundle, true)}));
        }
        final String description = super.getDescription (resourceBundle);
        // The entry is removed whenever a bundle was given, even if it was never added.
        if (resourceBundle != null) {
            getActionParameters ().remove ("ZONE_CONFIG");
        }
        return description;
    }
    @Override
    public void setActionParameters () {
        fabricParam = FabricParam.getFabricParam (this, "");
        // Read straight into the field instead of through setConfigName, so the map is not
        // rewritten.
        configName = getActionParameter (ZONE_CONFIG_NAME);
    }
}
