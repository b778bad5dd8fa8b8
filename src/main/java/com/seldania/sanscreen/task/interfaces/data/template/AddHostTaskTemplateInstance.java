/*
 * Holds the per-task values of an add-host task as named parameters, reading each value either
 * from the linked AddHostTemplate or from this instance's own parameter store. Indexed values such
 * as adapter WWNs, port VSANs, connected switch ports, volume masking and zone names get flat
 * string keys, built by the two key() helpers from an adapter index and, where needed, a port
 * index. The template's flags (add host, same zone name, fixed policy, preset storage) decide
 * whether the template value or the stored one is returned and which setters the assertions allow.
 * Both constructors set the template, and every accessor that consults it relies on that.
 */
package com.seldania.sanscreen.task.interfaces.data.template;

import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.server.dataobject.task.TaskData;
import com.seldania.sanscreen.types.RedundancyType;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

import java.util.Map;

public class AddHostTaskTemplateInstance extends TaskTemplateInstance {
    private static final long serialVersionUID = 1L;

    /**
     * Template whose flags decide which values come from the template and which this instance
     * stores; every bounds assertion and fallback below reads it.
     */
    AddHostTemplate template;

    /**
     * Parameter key parts; most are joined by key() with adapter and port indexes rather than used
     * alone.
     */
    public static final String HOST_IP = "HOST_IP";
    public static final String HOST_NAME = "HOST_NAME";
    public static final String APPLICATION_NAME = "APPLICATION_NAME";

    public static final String ADAPTER = "ADAPTER";
    public static final String WWN = "WWN";
    public static final String ADAPTER_COUNT = "ADAPTER_COUNT";

    public static final String VSAN = "VSAN";
    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String IS_VSAN = "IS_VSAN";

    public static final String CONNECTED_WWN = "CONNECTED_WWN";
    public static final String CONNECTED_NAME = "CONNECTED_NAME";
    public static final String CONNECTED_FABRIC = "CONNECTED_FABRIC";
    public static final String CONNECTED_SWITCH_WWN = "CONNECTED_SWITCH_WWN";
    public static final String CONNECTED_SWITCH_NAME = "CONNECTED_SWITCH_NAME";

    public static final String PORT_COUNT = "PORT_COUNT";
    public static final String PORT = "PORT";

    public static final String ADD_VOLUMES = "ADD_VOLUMES";
    public static final String STORAGE_IP = "STORAGE_IP";
    public static final String STORAGE_NAME = "STORAGE_NAME";
    public static final String VOLUME_MASKING = "VOLUME_MASKING";
    public static final String VOLUME_MASKING_ADAPTER = "VOLUME_MASKING_ADAPTER";

    public static final String ZONE_NAME = "ZONE_NAME";
    public static final String ADAPTER_ZONE = "ADAPTER_ZONE";
    public static final String ZONE = "ZONE";

    /**
     * Creates template instance for the given template
     * @param template template to based this instance on
     */
    public AddHostTaskTemplateInstance(AddHostTemplate template) {
        // Passes only the template id up; the task values are filled in later through the setters.
        super(template.getId());
        this.template = template;
    }

    public AddHostTaskTemplateInstance(TaskTemplate template, TaskData task, Map<String, Object> params) {
        super(params, task);
        // The cast throws ClassCastException if the given template is not an AddHostTemplate.
        this.template = (AddHostTemplate) template;
    }

    /**
     * Builds a per-adapter key, for example key(ADAPTER, 1, WWN) gives "ADAPTER_1_WWN".
     */
    private String key(String prefix, int i, String postfix) {
        return prefix + '_' + i + '_' + postfix;
    }

    /**
     * Builds a per-port key; no underscore goes between postfix and j, so key(ADAPTER, 0, PORT, 2,
     * WWN) gives "ADAPTER_0_PORT2_WWN".
     */
    private String key(String prefix, int i, String postfix, int j, String postfix2) {
        return prefix + '_' + i + '_' + postfix + j + '_' + postfix2;
    }

    @Override
    public TaskTemplate getTemplate() {
        return template;
    }

    /**
     * Typed access to the same object getTemplate returns, for callers that need its add-host
     * flags.
     */
    public AddHostTemplate getAddHostTemplate() {
        return template;
    }

    public void setHostId(long hostId) {

    }

    /**
     * Host values are plain instance parameters; an unset one reads as null.
     */
    public String getHostIp() {
        return getParam(HOST_IP, null);
    }

    public void setHostIp(String ip) {
        setParam(HOST_IP, ip);
    }

    public String getHostName() {
        return getParam(HOST_NAME, null);
    }

    public void setHostName(String name) {
        setParam(HOST_NAME, name);
    }

    public String getApplicationName() {
        return getParam(APPLICATION_NAME, null);
    }

    public void setApplicationName(String name) {
        setParam(APPLICATION_NAME, name);
    }

    public String getAdapterWwn(int i) {
        return getParam(key(ADAPTER, i, WWN), null);
    }

    public void setAdapterWwn(int i, String wwn) {
        // The index must be below the template's adapter count when the template adds a host; like
        // every assert here, this is only checked when the JVM runs with assertions enabled.
        assert (template.getAdapterCount() > i || !template.isAddHost());
        setParam(key(ADAPTER, i, WWN), wwn);
    }

    public int getAdapterCount() {
        // With add-host on, the template's fixed count wins and any stored ADAPTER_COUNT is
        // ignored; otherwise the stored count is returned, 0 when unset.
        if (template.isAddHost())
            return template.getAdapterCount();

        return getParam(ADAPTER_COUNT, 0);
    }

    public void setAdapterCount(int count) {
        // Counts may be stored per instance only when the template does not fix them.
        assert (!template.isAddHost());
        setParam(ADAPTER_COUNT, count);
    }

    public int getPortsPerAdapter(int adapterIndex) {
        // With add-host on, every adapter has the template's single port count; otherwise each
        // adapter reads its own "ADAPTER_i_PORT_COUNT", 0 when unset.
        if (template.isAddHost())
            return template.getPortsPerAdapter();

        return getParam(key(ADAPTER, adapterIndex, PORT_COUNT), 0);
    }

    public void setPortsPerAdapter(int adapterIndex, int count) {
        assert (!template.isAddHost());
        setParam(key(ADAPTER, adapterIndex, PORT_COUNT), count);
    }

    public String getAdapterPortWwn(int adapterIndex, int portIndex) {
        // Ports are keyed by both indexes, so adapter 1, port 0 reads "ADAPTER_1_PORT0_WWN".
        assertPort(adapterIndex, portIndex);
        return getParam(key(ADAPTER, adapterIndex, PORT, portIndex, WWN), null);
    }

    public void setAdapterPortWwn(int AdapterIndex, int portIndex, String wwn) {
        // Writes the same key getAdapterPortWwn reads.
        assertPort(AdapterIndex, portIndex);
        setParam(key(ADAPTER, AdapterIndex, PORT, portIndex, WWN), wwn);
    }

    public String getPortVsanWwn(int adapterIndex, int portIndex) {
        // VSAN entries use the VSAN prefix with the same indexes, for example "VSAN_0_PORT1_WWN".
        assertPort(adapterIndex, portIndex);
        return getParam(key(VSAN, adapterIndex, PORT, portIndex, WWN), null);
    }

    public String getPortVsanName(int adapterIndex, int portIndex) {
        assertPort(adapterIndex, portIndex);
        return getParam(key(VSAN, adapterIndex, PORT, portIndex, NAME), null);
    }

    public int getPortVsanId(int adapterIndex, int portIndex) {
        // Only valid when the template adds ports to a VSAN; an unset id reads 0.
        assert (template.isAddPortsToVsan());
        assertPort(adapterIndex, portIndex);
        return getParam(key(VSAN, adapterIndex, PORT, portIndex, ID), 0);
    }

    public void setPortVsanWwn(int AdapterIndex, int portIndex, String vsanWwn, int vsanId, String vsanName) {
        assertPort(AdapterIndex, portIndex);
        // Writes an IS_VSAN flag next to the three values so isVsanEnabled can tell a configured
        // port from one whose id merely reads 0.
        setParam(key(VSAN, AdapterIndex, PORT, portIndex, IS_VSAN), true);
        setParam(key(VSAN, AdapterIndex, PORT, portIndex, WWN), vsanWwn);
        setParam(key(VSAN, AdapterIndex, PORT, portIndex, ID), vsanId);
        setParam(key(VSAN, AdapterIndex, PORT, portIndex, NAME), vsanName);
    }

    public void removePortVsanWwn(int AdapterIndex, int portIndex) {
        assertPort(AdapterIndex, portIndex);
        // Removes all four entries written by setPortVsanWwn, so the flag reads false again.
        removeParam(key(VSAN, AdapterIndex, PORT, portIndex, IS_VSAN));
        removeParam(key(VSAN, AdapterIndex, PORT, portIndex, WWN));
        removeParam(key(VSAN, AdapterIndex, PORT, portIndex, ID));
        removeParam(key(VSAN, AdapterIndex, PORT, portIndex, NAME));
    }

    public boolean isVsanEnabled(int adapterIndex, int portIndex) {
        assertPort(adapterIndex, portIndex);
        // False unless setPortVsanWwn has run for this port and removePortVsanWwn has not run
        // since.
        return getParam(key(VSAN, adapterIndex, PORT, portIndex, IS_VSAN), false);
    }

    public String getConnectedPortWwn(int AdapterIndex, int portIndex) {
        assertPort(AdapterIndex, portIndex);
        // Each connected-port getter reads one of the five entries written together by
        // setConnectedPort, null when unset.
        return getParam(key(ADAPTER, AdapterIndex, PORT, portIndex, CONNECTED_WWN), null);
    }

    public String getConnectedPortName(int AdapterIndex, int portIndex) {
        assertPort(AdapterIndex, portIndex);
        return getParam(key(ADAPTER, AdapterIndex, PORT, portIndex, CONNECTED_NAME), null);
    }

    public String getConnectedPortFabric(int AdapterIndex, int portIndex) {
        assertPort(AdapterIndex, portIndex);
        return getParam(key(ADAPTER, AdapterIndex, PORT, portIndex, CONNECTED_FABRIC), null);
    }

    public String getConnectedPortSwitchWwn(int AdapterIndex, int portIndex) {
        assertPort(AdapterIndex, portIndex);
        return getParam(key(ADAPTER, AdapterIndex, PORT, portIndex, CONNECTED_SWITCH_WWN), null);
    }

    public String getConnectedPortSwitchName(int AdapterIndex, int portIndex) {
        assertPort(AdapterIndex, portIndex);
        return getParam(key(ADAPTER, AdapterIndex, PORT, portIndex, CONNECTED_SWITCH_NAME), null);
    }

    public void setConnectedPort(int AdapterIndex, int portIndex, String portWwn, String portName, String fabricWwn, String switchWwn, String switchName) {
        assertPort(AdapterIndex, portIndex);
        // Every call writes all five keys for this host port, so each getter reflects the latest
        // call.
        setParam(key(ADAPTER, AdapterIndex, PORT, portIndex, CONNECTED_WWN), portWwn);
        setParam(key(ADAPTER, AdapterIndex, PORT, portIndex, CONNECTED_NAME), portName);
        setParam(key(ADAPTER, AdapterIndex, PORT, portIndex, CONNECTED_FABRIC), fabricWwn);
        setParam(key(ADAPTER, AdapterIndex, PORT, portIndex, CONNECTED_SWITCH_WWN), switchWwn);
        setParam(key(ADAPTER, AdapterIndex, PORT, portIndex, CONNECTED_SWITCH_NAME), switchName);
    }

    public void setVolumes(String[] volumes) {
        // The volume list is stored as a multi-valued parameter under ADD_VOLUMES.
        setParams(ADD_VOLUMES, volumes);
    }

    public String[] getVolumes() {
        return getParams(ADD_VOLUMES);
    }

    public String getStorageIp() {
        // A storage preset in the template overrides any value stored on this instance.
        if (template.getStorageIp() != null)
            return template.getStorageIp();

        return getParam(STORAGE_IP, null);
    }

    public void setStorageIp(String ip) {
        // A storage IP may be stored here only when the template leaves storage selection to the
        // user.
        assert (template.getStorageIp() == null);
        setParam(STORAGE_IP, ip);
    }

    public String getStorageName() {
        // Same precedence as getStorageIp: the template name wins whenever it is set.
        if (template.getStorageName() != null)
            return template.getStorageName();

        return getParam(STORAGE_NAME, null);
    }

    public void setStorageName(String name) {
        assert (template.getStorageName() == null);
        setParam(STORAGE_NAME, name);
    }

    public String getVolumeMaskingWwn(int adapterIdx) {
        // Volume masking has two key families: per adapter ("VOLUME_MASKING_i_WWN") in the
        // one-index methods and per host port ("VOLUME_MASKING_ADAPTER_i_PORTj_WWN") in the
        // two-index overloads.
        return getParam(key(VOLUME_MASKING, adapterIdx, WWN), null);
    }

    public void setVolumeMaskingWwn(int adapterIndex, String wwn) {
        setParam(key(VOLUME_MASKING, adapterIndex, WWN), wwn);
    }

    public String getVolumeMaskingWwn(int adapterIdx, int hostPortIdx) {
        return getParam(key(VOLUME_MASKING_ADAPTER, adapterIdx, PORT, hostPortIdx, WWN), null);
    }

    public void setVolumeMaskingWwn(int adapterIndex, int portIndex, String wwn) {
        setParam(key(VOLUME_MASKING_ADAPTER, adapterIndex, PORT, portIndex, WWN), wwn);
    }

    public String getVolumeMaskingName(int adapterIdx) {
        return getParam(key(VOLUME_MASKING, adapterIdx, NAME), null);
    }

    public void setVolumeMaskingName(int adapterIndex, String name) {
        setParam(key(VOLUME_MASKING, adapterIndex, NAME), name);
    }

    public String getVolumeMaskingName(int adapterIdx, int hostPortIdx) {
        return getParam(key(VOLUME_MASKING_ADAPTER, adapterIdx, PORT, hostPortIdx, NAME), null);
    }

    public void setVolumeMaskingName(int adapterIndex, int portIndex, String name) {
        setParam(key(VOLUME_MASKING_ADAPTER, adapterIndex, PORT, portIndex, NAME), name);
    }

    public void setZoneName(String name) {
        // The single shared zone name exists only when the template uses the same zone name.
        assert (template.isSameZoneName()) : "template.isSameZoneName() == false";
        setParam(ZONE_NAME, name);
    }

    public String getZoneName() {
        assert (template.isSameZoneName()) : "template.isSameZoneName() == false";
        return getParam(ZONE_NAME, null);
    }

    public String getZoneName(int adapterIdx, int hostPortIdx) {
        // The shared name takes precedence; otherwise the per-port name under
        // "ADAPTER_ZONE_i_PORTj_NAME" is read, with bounds checked against this instance's counts
        // rather than the template's.
        if (template.isSameZoneName())
            return getZoneName();
        assert (getAdapterCount() > adapterIdx && getPortsPerAdapter(adapterIdx) > hostPortIdx);
        return getParam(key(ADAPTER_ZONE, adapterIdx, PORT, hostPortIdx, NAME), null);
    }

    public void setZoneName(int adapterIdx, int hostPortIdx, String name) {
        // A null name is still accepted when a shared zone name is in use, so callers can clear a
        // per-port entry.
        assert (!template.isSameZoneName() || name == null) : "port zone name should not be set if SameZoneName is set to true";
        setParam(key(ADAPTER_ZONE, adapterIdx, PORT, hostPortIdx, NAME), name);
    }

    public void setZoneName(int i, String name) {
        assert (!template.isSameZoneName() || name == null) : "adapter zone name should not be set if SameZoneName is set to true";
        // Per-adapter zone name under "ZONE_i_NAME", separate from the per-port keys.
        setParam(key(ZONE, i, NAME), name);
    }

    public String getZoneName(int i) {
        // The shared name, when the template uses one, replaces the per-adapter name.
        if (template.isSameZoneName())
            return getZoneName();
        return getParam(key(ZONE, i, NAME), null);
    }

    public void resetHostConfiguration() {
        // Hands removeParam the leading parts of the adapter, VSAN and zone keys rather than full
        // keys built by key(), then also resets the storage side.
        removeParam(ADAPTER);
        removeParam(VSAN);
        removeParam("ZONE_");
        resetStorageConfiguration();
    }

    public void resetStorageConfiguration() {
        // Clears the masking entries but leaves the storage IP and name in place.
        removeParam(VOLUME_MASKING);
    }

    private void assertPort(int AdapterIndex, int portIndex) {
        // Bounds are checked against the template only when it adds a host, because otherwise the
        // counts live on the instance; with 2 adapters of 4 ports, adapter index 2 or port index 4
        // fails.
        assert (template.getAdapterCount() > AdapterIndex || !template.isAddHost());
        assert (template.getPortsPerAdapter() > portIndex || !template.isAddHost());
    }

    public void setRedundancyType(RedundancyType type) {
        // Policy values may be chosen per task only when the template does not fix the policy.
        assert (!template.isFixedPolicy());
        String redundancyTypeName = null;
        // A null type is stored as a null name.
        if (type != null)
            redundancyTypeName = type.getName();
        setParam("REDUNDANCY_TYPE", redundancyTypeName);
    }
    public RedundancyType getRedundancyType() {
        // Unset reads as RedundancyType.NONE; the enum is stored with getName() and looked up with
        // getByName.
        String redundancyTypeName = getParam("REDUNDANCY_TYPE", RedundancyType.NONE.getName());
        return RedundancyType.getByName(redundancyTypeName);
    }

    public void setShareVolumeScope(ShareVolumeScopeType type) {
        assert (!template.isFixedPolicy());
        String shareVolumeScopeName = null;
        if (type != null)
            shareVolumeScopeName = type.name();
        setParam("SHARING", shareVolumeScopeName);
    }
    public ShareVolumeScopeType getShareVolumeScope() {
        // Unset reads as ShareVolumeScopeType.ANY; this enum is stored with name() rather than
        // getName().
        String shareVolumeScopeName = getParam("SHARING", ShareVolumeScopeType.ANY.name());
        return ShareVolumeScopeType.getByName(shareVolumeScopeName);
    }

    public void setHostPortRedundancy(int value) {
        assert (!template.isFixedPolicy());
        setParam("HOST_PORTS", value);
    }

    public int getHostPortRedundancy() {
        // Unset port and hop numbers read Approve.UNSET; these keys are separate from the
        // template's APL_ keys.
        return getParam("HOST_PORTS", Approve.UNSET);
    }

    public void setStoragePortRedundancy(int value) {
        setParam("STORAGE_PORTS", value);
    }

    public int getStoragePortRedundancy() {
        return getParam("STORAGE_PORTS", Approve.UNSET);
    }

    public void setHopsNumber(int value) {
        assert (!template.isFixedPolicy());
        setParam("HOPS_NUMBER", value);
    }

    public int getHopsNumber() {
        return getParam("HOPS_NUMBER", Approve.UNSET);
    }
}
