/*
 * Represents an action that removes a set of APL entries; unlike the edit action, it carries no
 * policy. setAPLs builds the APL array from TaskApprove objects, and setActionParameters restores
 * it from the parameter map. It is described through a temporary APLS entry and kept in step by
 * Consistency in updateParams.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.DescriptionUtil;
import com.seldania.sanscreen.task.interfaces.data.TaskApprove;
import com.seldania.sanscreen.task.interfaces.data.params.APL;

import java.util.Map;
import java.util.ResourceBundle;

public class RemoveAPLAction extends Action {
    private static final long   serialVersionUID = 1L;
    /**
     * Stays null with the no-argument constructor until setAPLs runs; getDescription checks for
     * null before using it.
     */
    APL[]                       apls;
    public final static transient ActionUIType TYPE             = ActionUIType.REMOVE_APL;
    public RemoveAPLAction () {
        super (TYPE);
    }
    public RemoveAPLAction (final ActionData otherData, final Map <String, String> actionParameters) {
        super (otherData, actionParameters);
        setActionParameters ();
    }
    public APL[] getApproves () {
        return apls;
    }
    public void setAPLs (TaskApprove[] approves) {
        if (approves == null) {
            approves = new TaskApprove[0];
        }
        // No cluster names are available here, so an array of nulls of the same length is passed.
        // For example, three approves give new String[3] with every slot null.
        apls = APL.toActionParams (this, approves, new String[approves.length]);
    }
    @Override
    public String getDescription (final ResourceBundle resources) {
        if (resources != null) {
            if (apls != null && apls.length > 0) {
                getActionParameters ().put ("APLS", DescriptionUtil.getAplListDetails (resources, apls));
            }
        }
        // APLS exists only during this superclass call and is removed afterwards.
        final String description = super.getDescription (resources);
        if (resources != null) {
            getActionParameters ().remove ("APLS");
        }
        return description;
    }
    @Override
    public void setActionParameters () {
        apls = APL.getAPLParamArray (this);
    }
    @Override
    public boolean updateParams (@SuppressWarnings ("rawtypes") final Map paramsMap) {
        return Consistency.updateAplParam (this, paramsMap, apls);
    }
}
