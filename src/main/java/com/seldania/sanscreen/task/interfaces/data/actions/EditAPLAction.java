/*
 * Represents an action that edits a set of APL entries and gives them a new policy: redundancy
 * type, share-volume scope, host-port redundancy, storage-port redundancy and hop count. Each
 * policy setter stores its value in a field and also writes it as a string into the action
 * parameter map. The map is therefore the stored form, and the fields are a typed copy of it. When
 * an action is restored from ActionData, setActionParameters rebuilds the fields and the APL array
 * from that map. getDescription adds temporary text entries only while the superclass builds the
 * description, and updateParams passes APL replacements to Consistency.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.DescriptionUtil;
import com.seldania.sanscreen.task.interfaces.data.TaskApprove;
import com.seldania.sanscreen.task.interfaces.data.params.APL;
import com.seldania.sanscreen.types.RedundancyType;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

import java.util.Map;
import java.util.ResourceBundle;

public class EditAPLAction extends Action {
    private static final long                serialVersionUID         = 1L;
    /**
     * Starts as an empty array, not null, so getDescription and updateParams see zero entries
     * before setAPLs has run.
     */
    private APL[]                            apls                     = new APL[0];
    private RedundancyType                   newRedundancyType        = null;
    private ShareVolumeScopeType             newShareVolumeScopeType  = null;
    /**
     * The three int fields start at Integer.MIN_VALUE. With the no-argument constructor they stay
     * there until setPolicy or a setter runs; the restoring constructor overwrites them through
     * setActionParameters.
     */
    private int                              newHopsNumber            = Integer.MIN_VALUE;
    private int                              newHostPortRedundancy    = Integer.MIN_VALUE;
    private int                              newStoragePortRedundancy = Integer.MIN_VALUE;

    public final static transient ActionUIType TYPE                     = ActionUIType.EDIT_APL;
    public EditAPLAction () {
        super (TYPE);
    }
    public EditAPLAction (final ActionData otherData, final Map <String, String> actionParameters) {
        super (otherData, actionParameters);
        setActionParameters ();
    }
    
    public int getNewHopsNumber () {
        return newHopsNumber;
    }
    public void setNewHopsNumber (final int newHopsNumber) {
        getActionParameters ().put ("HOPS_NUMBER", String.valueOf (newHopsNumber)); // Add a new Action Parameter
        this.newHopsNumber = newHopsNumber;
    }
    public APL[] getApproves () {
        return apls;
    }
    /**
     * A null approves array becomes empty, and clusterNames is then replaced by an empty array
     * too, so toActionParams gets two matching zero-length arrays. The result replaces apls
     * entirely.
     */
    public void setAPLs (TaskApprove[] approves, String[] clusterNames) {
        if (approves == null) {
            approves = new TaskApprove[0];
            clusterNames = new String[0];
        }
        apls = APL.toActionParams (this, approves, clusterNames);
    }
    public void setPolicy (final RedundancyType redundancy, final ShareVolumeScopeType shareVolumeScope,
                    final int hostPortRedundancy, final int storagePortRedundancy, final int hopsNumber) {
        // The redundancy argument alone picks the branch. When it is null, the other four
        // arguments are ignored and NONE, ANY and Approve.UNSET are stored instead.
        if (redundancy != null) {
            setNewRedundancyType (redundancy);
            setNewShareVolumeScopeType (shareVolumeScope);
            setNewHostPortRedundancy (hostPortRedundancy);
            setNewStoragePortRedundancy (storagePortRedundancy);
            setNewHopsNumber (hopsNumber);
        }
        else {
            // No policy given: fall back to the default policy
            setNewRedundancyType (RedundancyType.NONE);
            setNewShareVolumeScopeType (ShareVolumeScopeType.ANY);
            setNewHostPortRedundancy (Approve.UNSET);
            setNewStoragePortRedundancy (Approve.UNSET);
            setNewHopsNumber (Approve.UNSET);
        }
    }
    public int getNewHostPortRedundancy () {
        return newHostPortRedundancy;
    }
    public void setNewHostPortRedundancy (final int newHostPortRedundancy) {
        getActionParameters ().put ("HOST_PORT_REDUNDANCY", String.valueOf (newHostPortRedundancy));
        this.newHostPortRedundancy = newHostPortRedundancy;
        
    }
    public int getNewStoragePortRedundancy () {
        return newStoragePortRedundancy;
    }
    public void setNewStoragePortRedundancy (final int newStoragePortRedundancy) {
        getActionParameters ().put ("STORAGE_PORT_REDUNDANCY", String.valueOf (newStoragePortRedundancy));
        this.newStoragePortRedundancy = newStoragePortRedundancy;
    }
    public RedundancyType getNewRedundancyType () {
        return newRedundancyType;
    }
    public void setNewRedundancyType (final RedundancyType newRedundancyType) {
        // This setter stores getName(), while the share-volume setter stores name().
        // setActionParameters reads each back with the matching getByName, so each write form must
        // stay paired with its read.
        getActionParameters ().put ("REDUNDANCY_TYPE", newRedundancyType.getName ());
        this.newRedundancyType = newRedundancyType;
    }
    public ShareVolumeScopeType getNewShareVolumeScopeType () {
        return newShareVolumeScopeType;
    }
    public void setNewShareVolumeScopeType (final ShareVolumeScopeType newShareVolumeScopeType) {
        getActionParameters ().put ("SHARE_VOLUME_SCOPE_TYPE", newShareVolumeScopeType.name ());
        this.newShareVolumeScopeType = newShareVolumeScopeType;
    }
    @Override
    public String getDescription (final ResourceBundle resources) {
        // APLS and POLICY_DETAILS exist only for the superclass call below and are removed right
        // after it, so localized text never stays in the parameter map. With a null bundle nothing
        // is added or removed.
        if (resources != null) {
            if (apls != null && apls.length > 0) {
                getActionParameters ().put ("APLS", DescriptionUtil.getAplListDetails (resources, apls));
            }
            // Policy text is built only once a redundancy type is set, which happens after
            // setPolicy or setActionParameters.
            if (newRedundancyType != null) {
                getActionParameters ().put ("POLICY_DETAILS",
                                DescriptionUtil.getPolicyDetails (resources, newRedundancyType, newShareVolumeScopeType,
                                                newHostPortRedundancy, newStoragePortRedundancy, newHopsNumber));
            }
        }
        final String description = super.getDescription (resources);
        if (resources != null) {
            getActionParameters ().remove ("APLS");
            getActionParameters ().remove ("POLICY_DETAILS");
        }
        return description;
    }
    @Override
    public void setActionParameters () {
        // Each value is read with a fallback argument and then passed through its setter, so the
        // map is rewritten in one uniform form. For example, a map without HOPS_NUMBER ends up
        // with HOPS_NUMBER set to String.valueOf(Approve.UNSET).
        setNewRedundancyType (RedundancyType
            .getByName (getActionParameter ("REDUNDANCY_TYPE", RedundancyType.NONE.getName ())));
        setNewShareVolumeScopeType (ShareVolumeScopeType.getByName (
            getActionParameter ("SHARE_VOLUME_SCOPE_TYPE", ShareVolumeScopeType.ANY.name ())));
        setNewHopsNumber (getActionParameter ("HOPS_NUMBER", Approve.UNSET));
        setNewHostPortRedundancy (getActionParameter ("HOST_PORT_REDUNDANCY", Approve.UNSET));
        setNewStoragePortRedundancy (getActionParameter ("STORAGE_PORT_REDUNDANCY", Approve.UNSET));
        // The APLs are rebuilt from this action's parameters rather than kept from the previous
        // array.
        apls = APL.getAPLParamArray (this);
    }
    @Override
    public boolean updateParams (@SuppressWarnings ("rawtypes") final Map paramsMap) {
        // Matching of old to new values, and the returned flag, are left to Consistency, which is
        // given the current apls array.
        return Consistency.updateAplParam (this, paramsMap, apls);
    }
}
