/*
 * Stores the settings of an add-host task template as named parameters: whether to add a host and
 * volumes, fixed adapter and per-adapter port counts, VSAN and zoning choices, masking mode, a
 * preset storage and default routing policy values. Each setter writes one key and each getter
 * reads it back with a default, so an unset flag reads false, a count reads 0 and a policy number
 * reads Approve.UNSET. Task instances consult these values to decide which values they store
 * themselves and which setters they allow.
 */
package com.seldania.sanscreen.task.interfaces.data.template;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.server.dataobject.task.TaskTemplateData;
import com.seldania.sanscreen.task.interfaces.data.inventory.ZoneMemberType;
import com.seldania.sanscreen.types.RedundancyType;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

import java.util.Map;

/**
 * A template for task of creation add host task
 */
public class AddHostTemplate extends TaskTemplate {
    private static final long serialVersionUID = 1;

    /**
     * Lets subclasses register under a different template type, as the Excel-import variant does,
     * while sharing every setting below.
     */
    protected AddHostTemplate(String name, TemplateType type) {
        super(name, type);
    }

    public AddHostTemplate(String name) {
        // Plain add-host templates get the ADD_HOST type.
        this(name, TemplateType.ADD_HOST);
    }

    public AddHostTemplate(TaskTemplateData templateData, Map<String, String> params) {
        super(templateData, params);
	}

    public void setAddHost(boolean value) {
        setParam("ADD_HOST", value);
    }

    public boolean isAddHost() {
        // When true, task instances take adapter and port counts from this template instead of
        // storing their own.
        return getParam("ADD_HOST", false);
    }

    public void setAddVolumes(boolean value) {
        setParam("ADD_VOLUMES", value);
    }

    public boolean isAddVolumes() {
        return getParam("ADD_VOLUMES", false);
    }

    public void setAdapterCount(int value) {
        setParam("ADAPTER_COUNT", value);
    }

    public int getAdapterCount() {
        // Number of adapters each task instance gets when add-host is on; unset reads 0.
        return getParam("ADAPTER_COUNT", 0);
    }

    public void setPortsPerAdapter(int value) {
        // One port count shared by all adapters, unlike instances, which store a count per
        // adapter.
        setParam("PORTS_PER_Adapter", value);
    }

    public int getPortsPerAdapter() {
        return getParam("PORTS_PER_Adapter", 0);
    }

    public void setAddPortsToVsan(boolean value) {
        setParam("ADD_PORTS_TO_VSAN", value);
    }
    public boolean isAddPortsToVsan() {
        // Instances assert this is true before returning a port's VSAN id.
        return getParam("ADD_PORTS_TO_VSAN", false);
    }

    public void setAddZone(boolean value) {
        setParam("ADD_ZONE", value);
    }

    public boolean isAddZone() {
        return getParam("ADD_ZONE", false);
    }

    public void setStorageZoneMemberType(ZoneMemberType zoneMemberType) {
        // Stores the numeric type id rather than the enum; a null argument throws
        // NullPointerException because its id is read directly.
        setParam("STORAGE_ZONE_MEMBER_TYPE", zoneMemberType.getTypeId());
    }

    public ZoneMemberType getStorageZoneMemberType() {
        // Unset falls back to PORT_WWN; the stored id is mapped back through
        // ZoneMemberType.getById.
        int type = getParam("STORAGE_ZONE_MEMBER_TYPE", ZoneMemberType.PORT_WWN.getTypeId());
        return ZoneMemberType.getById(type);
    }

    public void setHostZoneMemberType(ZoneMemberType zoneMemberType) {
        setParam("HOST_ZONE_MEMBER_TYPE", zoneMemberType.getTypeId());
    }

    public ZoneMemberType getHostZoneMemberType() {
        int type = getParam("HOST_ZONE_MEMBER_TYPE", ZoneMemberType.PORT_WWN.getTypeId());
        return ZoneMemberType.getById(type);
    }

    public void setSameZoneName(boolean value) {
        setParam("SAME_ZONE_NAME", value);
    }
    public boolean isSameZoneName() {
        // When true, instances keep one zone name for all adapters and ports and assert against
        // setting non-null per-adapter or per-port names.
        return getParam("SAME_ZONE_NAME", false);
    }

    public void setMaskByAdapter(boolean value) {
        setParam("MASK_BY_Adapter", value);
    }
    public boolean isMaskByAdapter() {
        return getParam("MASK_BY_Adapter", false);
    }

    public void setMaskByController(boolean value) {
        setParam("MASK_BY_CONTROLLER", value);
    }
    public boolean isMaskByController() {
        return getParam("MASK_BY_CONTROLLER", false);
    }

    public void setStorage(String name, String ip) {
        // Name and IP are written together; passing nulls clears the preset so the user selects
        // the storage.
        setParam("STORAGE_NAME", name);
        setParam("STORAGE_IP", ip);
    }

    public void setStorage(Device storage) {
        // A null device clears both values; otherwise the device alias becomes the storage name.
        if (storage == null) {
            setStorage(null, null);
        } else {
            setStorage(storage.getAlias(), storage.getIp());
        }
    }

    /**
     *  Returns the storage alias
     *  or <code>null</code> if storage should be selected by user
     */
    public String getStorageName() {
        return getParam("STORAGE_NAME", null);
    }

    /** Returns <code>true</code> when user should select storage */
    public boolean isSelectStorage() {
        // Checks only the name, so a storage with a name but no IP counts as chosen.
        return getParam("STORAGE_NAME", null) == null;
    }

    /**
     *  Returns the storage ip
     *  or <code>null</code> if storage should be selected by user
     */
    public String getStorageIp() {
        return getParam("STORAGE_IP", null);
    }

    // routing policies

    public void setRedundancyType(RedundancyType redundancyType) {
        // Stored by name under APL_ keys, which are separate from the keys a task instance uses
        // for its own policy values.
        String redundancyTypeName = null;
        if (redundancyType != null)
            redundancyTypeName = redundancyType.getName();
        setParam("APL_REDUNDANCY", redundancyTypeName);
    }
    public RedundancyType getRedundancyType() {
        // Unset reads as RedundancyType.NONE.
        String redundancyTypeName = getParam("APL_REDUNDANCY", RedundancyType.NONE.getName());
        return RedundancyType.getByName(redundancyTypeName);
    }

    public void setShareVolumeScope(ShareVolumeScopeType shareVolumeScope) {
        String shareVolumeScopeName = null;
        if (shareVolumeScope != null)
            shareVolumeScopeName = shareVolumeScope.name();
        setParam("APL_SHARING", shareVolumeScopeName);
    }
    public ShareVolumeScopeType getShareVolumeScope() {
        // Unset reads as ShareVolumeScopeType.ANY; stored with name() while RedundancyType uses
        // getName().
        String sharedVolumeScope = getParam("APL_SHARING", ShareVolumeScopeType.ANY.name());
        return ShareVolumeScopeType.getByName(sharedVolumeScope);
    }

    public void setHostPortRedundancy(int value) {
        setParam("APL_HOST_PORTS", value);
    }
    public int getHostPortRedundancy() {
        // Port and hop numbers read Approve.UNSET when never set.
        return getParam("APL_HOST_PORTS", Approve.UNSET);
    }

    public void setStoragePortRedundancy(int value) {
        setParam("APL_STORAGE_PORTS", value);
    }
    public int getStoragePortRedundancy() {
        return getParam("APL_STORAGE_PORTS", Approve.UNSET);
    }

    public void setHopsNumber(int value) {
        setParam("APL_HOPS", value);
    }
    public int getHopsNumber() {
        return getParam("APL_HOPS", Approve.UNSET);
    }

    /** When set to <code>true</code> policy cannot be changed by user */
    public void setFixedPolicy(boolean value) {
        setParam("FIXED_POLICY", value);
    }
    /** When set to <code>true</code> policy cannot be changed by user */
    public boolean isFixedPolicy() {
        // Instance policy setters other than storage port redundancy assert this is false.
        return getParam("FIXED_POLICY", false);
    }

}
