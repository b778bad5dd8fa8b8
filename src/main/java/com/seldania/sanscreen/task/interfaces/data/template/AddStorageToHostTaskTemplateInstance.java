/*
 * Keeps the settings of a task that adds storage to a host as named entries in the inherited
 * parameter map. Keys are built by joining their parts with spaces, so each adapter, port and VSAN
 * gets its own slot. Several getters return the template's value instead of the stored one unless
 * ignoreTemplate is set or the template has no value. The per-adapter aggregate methods loop over
 * the port count from getPortsPerAdapter and merge the per-port maps of storage port WWN to zone
 * name. The one-argument constructor seeds defaults and a one-week schedule; the three-argument
 * one wraps an existing task and its parameters unchanged.
 */
package com.seldania.sanscreen.task.interfaces.data.template;

import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.server.dataobject.task.TaskData;
import com.seldania.sanscreen.task.interfaces.data.inventory.ZoneMemberType;
import com.seldania.sanscreen.types.RedundancyType;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Every getter reads the inherited parameter map, with the template as a fallback in some of them;
 * the only fields of its own are the template and the ignoreTemplate flag.
 */
public class AddStorageToHostTaskTemplateInstance extends TaskTemplateInstance {

	/**
	 * Used only by getStorageMaskedBy, to log a stored masking name that no longer parses.
	 */
	final static Logger logger = Logger.getLogger(AddStorageToHostTaskTemplateInstance.class);

	// storage data
	public static final String CONNECTED_WWN = "CONNECTED_WWN";
	/**
	 * Both zone-by entries hold a ZoneMemberType constant name, written and parsed by the
	 * set/getHostZoneBy and set/getStorageZoneBy pairs.
	 */
	public static final String STORAGE_ZONE_BY = "STORAGE_ZONE_BY";
	public static final String HOST_ZONE_BY = "HOST_ZONE_BY";

	/**
	 * The stored key is "MASKED_BY", not the constant's name; its value is a MaskingType constant
	 * name.
	 */
	public static final String STORAGE_MASKED_BY = "MASKED_BY";

	/**
	 * Used as the last part of a per-port key; an underscore is appended and the result serves as
	 * the prefix of a parameter map.
	 */
	public static final String STORAGE_PORTS_AND_ZONE_NAMES = "STORAGE_PORTS_AND_ZONE_NAMES";

	private static final long serialVersionUID = 1L;

	/**
	 * The second constructor rejects a null template, and the first dereferences it at once, so
	 * this is non-null after construction.
	 */
	protected final AddStorageToHostTemplate template;

	// host data
	public static final String HOST_IP = "HOST_IP";
	public static final String HOST_NAME = "HOST_NAME";
	public static final String APPLICATION_NAMES = "APPLICATION_NAMES";
	public static final String ADAPTER = "ADAPTER";
	public static final String WWN = "WWN";
	public static final String ADAPTER_COUNT = "ADAPTER_COUNT";
	/**
	 * First key part for per-port VSAN entries, which are stored apart from the ADAPTER-prefixed
	 * port entries.
	 */
	public static final String VSAN = "VSAN";
	public static final String ID = "ID";
	public static final String NAME = "NAME";
	/**
	 * Flag key set to true by setPortVsanWwn and removed by removePortVsanWwn; isVsanEnabled reads
	 * it with false as default.
	 */
	public static final String IS_VSAN = "IS_VSAN";

	public static final String CONNECTED_NAME = "CONNECTED_NAME";
	public static final String CONNECTED_FABRIC = "CONNECTED_FABRIC";
	public static final String CONNECTED_SWITCH_WWN = "CONNECTED_SWITCH_WWN";
	public static final String CONNECTED_SWITCH_NAME = "CONNECTED_SWITCH_NAME";

	// adapter data
	public static final String PORT_COUNT = "PORT_COUNT";
	public static final String PORT = "PORT";

	/**
	 * Holds the volume list as a string array through setParams/getParams.
	 */
	public static final String ADD_VOLUMES = "ADD_VOLUMES";
	public static final String STORAGE_IP = "STORAGE_IP";
	public static final String STORAGE_NAME = "STORAGE_NAME";
	public static final String VOLUME_MASKING = "VOLUME_MASKING";
	/**
	 * VOLUME_MASKING keys are per adapter, VOLUME_MASKING_ADAPTER keys are per adapter port; the
	 * two overload sets below never share a slot.
	 */
	public static final String VOLUME_MASKING_ADAPTER = "VOLUME_MASKING_ADAPTER";

	public static final String ZONE_NAME = "ZONE_NAME";
	public static final String ADAPTER_ZONE = "ADAPTER_ZONE";
	public static final String ZONE = "ZONE";
	/**
	 * Consulted only by isAddHost; getAdapterCount and getPortsPerAdapter read the template's
	 * isAddHost directly.
	 */
	public static final String IS_ADD_HOST = "IS_ADD_HOST";

	/**
	 * When true, template-backed getters return only stored parameters; the one-argument
	 * constructor turns it on through init.
	 */
	private boolean ignoreTemplate;

	/**
	 * Runs init before initTaskData, so initTaskData's REDUNDANT redundancy type replaces nothing
	 * that init set; init replaces the template id passed to super with -200.
	 */
	public AddStorageToHostTaskTemplateInstance(AddStorageToHostTemplate template) {
		// this constructor sets negative template id to finish able to edit the task in the step mode
		super(template.getId());
		this.template = template;
		init();
		initTaskData();
	}

	/**
	 * Does not call init or initTaskData, so no defaults are seeded and ignoreTemplate stays
	 * false; this.task is the task handed to super, and its template id is then reset to the
	 * template's.
	 */
	public AddStorageToHostTaskTemplateInstance(AddStorageToHostTemplate template, TaskData task, Map<String, Object> params) {
		super(params, task);
		if (template == null)
			throw new IllegalArgumentException();
		this.task.setTemplateId(template.getId());
		this.template = template;
	}

	public final void setIgnoreTemplate(boolean ignoreTemplate) {
		this.ignoreTemplate = ignoreTemplate;
	}

	/**
	 * Each part is appended through StringBuilder.append(Object), so null becomes "null"; for
	 * example key(ADAPTER, 2, PORT, 0, WWN) gives "ADAPTER 2 PORT 0 WWN", and no arguments give an
	 * empty string.
	 */
	protected final String key(Object... objs) {
		StringBuilder sb = new StringBuilder();
		for (Object obj : objs) {
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(obj);
		}
		return sb.toString();
	}

	public boolean isIgnoreTemplate() {
		return ignoreTemplate;
	}

	/**
	 * A stored IS_ADD_HOST value wins; otherwise the template's flag is the default.
	 */
	public boolean isAddHost() {
		return getParam(IS_ADD_HOST, getTemplate().isAddHost());
	}

	public void setAddHost(boolean addHost) {
		setParam(IS_ADD_HOST, addHost);
	}

	/**
	 * Returns the field typed as AddHostTemplate, which compiles only because
	 * AddStorageToHostTemplate is assignable to it.
	 */
	@Override
	public AddHostTemplate getTemplate() {
		return template;
	}

	public AddHostTemplate getAddHostTemplate() {
		return template;
	}

	/**
	 * The argument is discarded; nothing is stored.
	 */
	public void setHostId(long hostId) {
		// no-op
	}

	public String getHostIp() {
		return (this.getParam(HOST_IP, null));
	}

	public void setHostIp(String ip) {
		this.setParam(HOST_IP, ip);
	}

	public String getHostName() {
		return (this.getParam(HOST_NAME, null));
	}

	public void setHostName(String name) {
		this.setParam(HOST_NAME, name);
	}

	public String getApplicationNames() {
		return (this.getParam(APPLICATION_NAMES, null));
	}

	public void setApplicationNames(String applicationNames) {
		this.setParam(APPLICATION_NAMES, applicationNames);
	}

	/**
	 * Writes the same APPLICATION_NAMES key as setApplicationNames.
	 */
	public void setApplicationName(String applicationNames) {
		this.setApplicationNames(applicationNames);
	}

	/**
	 * Retrieves HBA interface WWN on the host by HBA index.
	 * 
	 * @param index HBA index
	 * @return WWN of HBA
	 */
	public String getAdapterWwn(int index) {
		return (this.getParam(key(ADAPTER, index, WWN), null));
	}

	/**
	 * Sets HBA interface WWN on the host by HBA index.
	 * 
	 * @param index HBA index
	 * @param wwn WWN of HBA
	 */
	public void setAdapterWwn(int index, String wwn) {
		this.setParam(key(ADAPTER, index, WWN), wwn);
	}

	/**
	 * Returns number of the adapters
	 * 
	 * @return number of the adapters
	 */
	public int getAdapterCount() {
		// With the template in use and in add-host mode, its count wins over any stored one;
		// otherwise an unset count yields 0, so loops over adapters run zero times.
		if (ignoreTemplate || !template.isAddHost())
			return (this.getParam(ADAPTER_COUNT, 0));
		return template.getAdapterCount();
	}

	/**
	 * Sets number of the adapters
	 * 
	 * @param count number of the adapters
	 */
	public void setAdapterCount(int count) {
		this.setParam(ADAPTER_COUNT, count);
	}

	/**
	 * Returns number of the maximum ports per HBA card
	 * 
	 * @param adapterIndex index of HBA adapter
	 * @return number of the ports, if they are the same for every adapter
	 */
	public int getPortsPerAdapter(int adapterIndex) {
		// In template mode the template supplies one count for every adapter and adapterIndex is
		// ignored; otherwise each adapter has its own "ADAPTER i PORT_COUNT" entry, defaulting to
		// 0.
		if (ignoreTemplate || !template.isAddHost())
			return (this.getParam(key(ADAPTER, adapterIndex, PORT_COUNT), 0));
		return template.getPortsPerAdapter();
	}

	/**
	 * Sets number of the ports for HBA adapter
	 * 
	 * @param adapterIndex index of HBA adapter
	 * @param count number of the ports
	 */
	public void setPortsPerAdapter(int adapterIndex, int count) {
		this.setParam(key(ADAPTER, adapterIndex, PORT_COUNT), count);
	}

	/**
	 * Returns port WWN for HBA adapter and specified port
	 * 
	 * @param adapterIndex index of HBA adapter
	 * @param portIndex index of port on adapter
	 * @return WWN of the port
	 */
	public final String getAdapterPortWwn(int adapterIndex, int portIndex) {
		assertPort(adapterIndex, portIndex);
		return (this.getParam(key(ADAPTER, adapterIndex, PORT, portIndex, WWN), null));
	}

	/**
	 * Sets port WWN for HBA adapter and specified port
	 * 
	 * @param adapterIndex index of HBA adapter
	 * @param portIndex index of port on adapter
	 * @param wwn WWN of port
	 */
	public final void setAdapterPortWwn(int adapterIndex, int portIndex, String wwn) {
		assertPort(adapterIndex, portIndex);
		this.setParam(key(ADAPTER, adapterIndex, PORT, portIndex, WWN), wwn);
	}

	/**
	 * Returns null until setPortVsanWwn has written this port's entry.
	 */
	public String getPortVsanWwn(int adapterIndex, int portIndex) {
		assertPort(adapterIndex, portIndex);
		return (this.getParam(key(VSAN, adapterIndex, PORT, portIndex, WWN), null));
	}

	public String getPortVsanName(int adapterIndex, int portIndex) {
		assertPort(adapterIndex, portIndex);
		return (this.getParam(key(VSAN, adapterIndex, PORT, portIndex, NAME), null));
	}

	public int getPortVsanId(int adapterIndex, int portIndex) {
		assertPort(adapterIndex, portIndex);
		// Defaults to 0 when no VSAN was set for this port.
		return (this.getParam(key(VSAN, adapterIndex, PORT, portIndex, ID), 0));
	}

	/**
	 * Writes all four VSAN entries of the port together, so the flag, WWN, id and name stay in
	 * step.
	 */
	public void setPortVsanWwn(int adapterIndex, int portIndex, String wwn, int id, String name) {
		assertPort(adapterIndex, portIndex);
		this.setParam(key(VSAN, adapterIndex, PORT, portIndex, IS_VSAN), true);
		this.setParam(key(VSAN, adapterIndex, PORT, portIndex, WWN), wwn);
		this.setParam(key(VSAN, adapterIndex, PORT, portIndex, ID), id);
		this.setParam(key(VSAN, adapterIndex, PORT, portIndex, NAME), name);
	}

	/**
	 * Removes the same four keys, after which isVsanEnabled returns false and the getters return
	 * their defaults.
	 */
	public void removePortVsanWwn(int adapterIndex, int portIndex) {
		assertPort(adapterIndex, portIndex);
		this.removeParam(key(VSAN, adapterIndex, PORT, portIndex, IS_VSAN));
		this.removeParam(key(VSAN, adapterIndex, PORT, portIndex, WWN));
		this.removeParam(key(VSAN, adapterIndex, PORT, portIndex, ID));
		this.removeParam(key(VSAN, adapterIndex, PORT, portIndex, NAME));
	}

	public boolean isVsanEnabled(int adapterIndex, int portIndex) {
		assertPort(adapterIndex, portIndex);
		return (this.getParam(key(VSAN, adapterIndex, PORT, portIndex, IS_VSAN), false));
	}

	/**
	 * The connected-port getters read the five entries that setConnectedPort writes; each returns
	 * null when unset.
	 */
	public String getConnectedPortWwn(int adapterIndex, int portIndex) {
		assertPort(adapterIndex, portIndex);
		return (this.getParam(key(ADAPTER, adapterIndex, PORT, portIndex, CONNECTED_WWN), null));
	}

	public String getConnectedPortName(int adapterIndex, int portIndex) {
		assertPort(adapterIndex, portIndex);
		return (this.getParam(key(ADAPTER, adapterIndex, PORT, portIndex, CONNECTED_NAME), null));
	}

	public String getConnectedPortFabric(int adapterIndex, int portIndex) {
		assertPort(adapterIndex, portIndex);
		return (this.getParam(key(ADAPTER, adapterIndex, PORT, portIndex, CONNECTED_FABRIC), null));
	}

	public String getConnectedPortSwitchWwn(int adapterIndex, int portIndex) {
		assertPort(adapterIndex, portIndex);
		return (this.getParam(key(ADAPTER, adapterIndex, PORT, portIndex, CONNECTED_SWITCH_WWN), null));
	}

	public String getConnectedPortSwitchName(int adapterIndex, int portIndex) {
		assertPort(adapterIndex, portIndex);
		return (this.getParam(key(ADAPTER, adapterIndex, PORT, portIndex, CONNECTED_SWITCH_NAME), null));
	}

	/**
	 * CONNECTED_WWN here is the same key used by getAdapterConnectedPortWwn and
	 * setAdapterConnectedPortWwn, so either path overwrites the other.
	 */
	public void setConnectedPort(int adapterIndex, int portIndex, String portWwn, String name, String fabricWwn,
	        String switchWwn, String switchName) {
		assertPort(adapterIndex, portIndex);
		this.setParam(key(ADAPTER, adapterIndex, PORT, portIndex, CONNECTED_WWN), portWwn);
		this.setParam(key(ADAPTER, adapterIndex, PORT, portIndex, CONNECTED_NAME), name);
		this.setParam(key(ADAPTER, adapterIndex, PORT, portIndex, CONNECTED_FABRIC), fabricWwn);
		this.setParam(key(ADAPTER, adapterIndex, PORT, portIndex, CONNECTED_SWITCH_WWN), switchWwn);
		this.setParam(key(ADAPTER, adapterIndex, PORT, portIndex, CONNECTED_SWITCH_NAME), switchName);
	}

	/**
	 * Copies the list into a presized array; an empty list stores an empty array.
	 */
	public void setVolumes(List<String> volumes) {
		String[] volumeArray = new String[volumes.size()];
		this.setParams(ADD_VOLUMES, volumes.toArray(volumeArray));
	}

	public String[] getVolumes() {
		return this.getParams(ADD_VOLUMES);
	}

	public String getStorageIp() {
		// The template's IP wins unless the template is ignored or has none.
		if (ignoreTemplate || template.getStorageIp() == null)
			return this.getParam(STORAGE_IP, null);
		return template.getStorageIp();
	}

	public void setStorageIp(String ip) {
		// Checked only when assertions are enabled; a stored IP would be hidden by getStorageIp
		// whenever the template has one.
		assert template.getStorageIp() == null;
		this.setParam(STORAGE_IP, ip);
	}

	public String getStorageName() {
		// Same rule as getStorageIp, though setStorageName has no matching assertion.
		if (ignoreTemplate || template.getStorageName() == null)
			return this.getParam(STORAGE_NAME, null);
		return template.getStorageName();
	}

	public void setStorageName(String name) {
		this.setParam(STORAGE_NAME, name);
	}

	/**
	 * One-index overloads use the per-adapter slot, two-index overloads the per-port slot.
	 */
	public String getVolumeMaskingWwn(int adapterIdx) {
		return (this.getParam(key(VOLUME_MASKING, adapterIdx, WWN), null));
	}

	public void setVolumeMaskingWwn(int adapterIndex, String wwn) {
		this.setParam(key(VOLUME_MASKING, adapterIndex, WWN), wwn);
	}

	public String getVolumeMaskingWwn(int adapterIdx, int hostPortIdx) {
		return (this.getParam(key(VOLUME_MASKING_ADAPTER, adapterIdx, PORT, hostPortIdx, WWN), null));
	}

	public void setVolumeMaskingWwn(int adapterIndex, int portIndex, String wwn) {
		this.setParam(key(VOLUME_MASKING_ADAPTER, adapterIndex, PORT, portIndex, WWN), wwn);
	}

	public String getVolumeMaskingName(int adapterIdx) {
		return (this.getParam(key(VOLUME_MASKING, adapterIdx, NAME), null));
	}

	public void setVolumeMaskingName(int adapterIndex, String name) {
		this.setParam(key(VOLUME_MASKING, adapterIndex, NAME), name);
	}

	public String getVolumeMaskingName(int adapterIdx, int hostPortIdx) {
		return (this.getParam(key(VOLUME_MASKING_ADAPTER, adapterIdx, PORT, hostPortIdx, NAME), null));
	}

	public void setVolumeMaskingName(int adapterIndex, int portIndex, String name) {
		this.setParam(key(VOLUME_MASKING_ADAPTER, adapterIndex, PORT, portIndex, NAME), name);
	}

	public void setZoneName(String name) {
		this.setParam(ZONE_NAME, name);
	}

	public String getZoneName() {
		return this.getParam(ZONE_NAME, null);
	}

	public String getZoneName(int adapterIdx, int hostPortIdx) {
		// With the template in use and set to one zone name for all, every port returns the single
		// ZONE_NAME value, so per-port names are not read.
		if (ignoreTemplate || !template.isSameZoneName())
			return (this.getParam(key(ADAPTER_ZONE, adapterIdx, PORT, hostPortIdx, NAME), null));
		return getZoneName();
	}

	public void setZoneName(int adapterIdx, int hostPortIdx, String name) {
		this.setParam(key(ADAPTER_ZONE, adapterIdx, PORT, hostPortIdx, NAME), name);
	}

	/**
	 * Writes the "ZONE i NAME" key that getZoneName(int) reads under the same template rule.
	 */
	public void setZoneName(int index, String name) {
		this.setParam(key(ZONE, index, NAME), name);
	}

	public String getZoneName(int index) {
		if (ignoreTemplate || !template.isSameZoneName())
			return (this.getParam(key(ZONE, index, NAME), null));
		return getZoneName();
	}

	/**
	 * Clears the host-side entries named by these leading key parts, then the masking entries
	 * through resetStorageConfiguration.
	 */
	public void resetHostConfiguration() {
		removeParam(ADAPTER);
		removeParam(VSAN);
		removeParam("ZONE_");
		removeParam(ZONE);
		resetStorageConfiguration();
	}

	public void resetStorageConfiguration() {
		removeParam(VOLUME_MASKING);
	}

	// port indexes are not validated
	private void assertPort(int adapterIndex, int portIndex) {
	}

	/**
	 * Stores the type's name, or null to clear.
	 */
	public void setRedundancyType(RedundancyType type) {
		String redundancyTypeName = null;
		if (type != null) {
			redundancyTypeName = type.getName();
		}
		setParam("REDUNDANCY_TYPE", redundancyTypeName);
	}

	public RedundancyType getRedundancyType() {
		// Absent entries fall back to NONE's name before being resolved through getByName.
		String redundancyTypeName = getParam("REDUNDANCY_TYPE", RedundancyType.NONE.getName());
		return RedundancyType.getByName(redundancyTypeName);
	}

	/**
	 * Stores the enum constant name; getShareVolumeScope falls back to ANY when no entry exists.
	 */
	public void setShareVolumeScope(ShareVolumeScopeType type) {
		String shareVolumeScopeName = null;
		if (type != null) {
			shareVolumeScopeName = type.name();
		}
		setParam("SHARING", shareVolumeScopeName);
	}

	public ShareVolumeScopeType getShareVolumeScope() {
		String shareVolumeScopeName = getParam("SHARING", ShareVolumeScopeType.ANY.name());
		return ShareVolumeScopeType.getByName(shareVolumeScopeName);
	}

	/**
	 * The host port, storage port and hop values all default to Approve.UNSET until set.
	 */
	public void setHostPortRedundancy(int value) {
		setParam("HOST_PORTS", value);
	}

	public int getHostPortRedundancy() {
		return getParam("HOST_PORTS", Approve.UNSET);
	}

	public void setStoragePortRedundancy(int value) {
		setParam("APL_STORAGE_PORTS", value);
	}

	public int getStoragePortRedundancy() {
		return getParam("APL_STORAGE_PORTS", Approve.UNSET);
	}

	public void setHopsNumber(int value) {
		setParam("HOPS_NUMBER", value);
	}

	public int getHopsNumber() {
		return getParam("HOPS_NUMBER", Approve.UNSET);
	}

	/**
	 * Seeds port-WWN zoning for host and storage, host-port masking and ANY sharing, then sets
	 * template id -200 and ignoreTemplate, so later getters read stored parameters only.
	 */
	private void init() {
		setHostZoneBy(ZoneMemberType.PORT_WWN);
		setStorageZoneBy(ZoneMemberType.PORT_WWN);
		setStorageMaskedBy(AddStorageToHostTemplate.MaskingType.HOST_PORT);
		setShareVolumeScope(ShareVolumeScopeType.ANY);

		getTask().setTemplateId(-200L);
		setIgnoreTemplate(true);

	}

	/**
	 * Start time is now; Calendar adds one week in local time and handles month and year rollover,
	 * so a task started on the 28th of a month ends on the 4th or 5th of the next.
	 */
	private void initTaskData() {
		Date startDate = new Date();
		TaskData taskData = getTask();
		taskData.setStartTime(startDate.getTime());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		calendar.add(Calendar.WEEK_OF_YEAR, 1);
		Date endDate = calendar.getTime();
		taskData.setEndTime(endDate.getTime());
		setRedundancyType(RedundancyType.REDUNDANT);
	}

	/**
	 * Returns null when unset; an unknown stored name makes valueOf throw
	 * IllegalArgumentException, unlike getStorageMaskedBy.
	 */
	public final ZoneMemberType getHostZoneBy() {
		final String pValue = getParam(HOST_ZONE_BY, null);
		if (pValue == null)
			return null;
		return ZoneMemberType.valueOf(pValue);
	}

	public final void setHostZoneBy(ZoneMemberType zoneBy) {
		final String pValue = zoneBy != null ? zoneBy.name() : null;
		setParam(HOST_ZONE_BY, pValue);
	}

	public final ZoneMemberType getStorageZoneBy() {
		final String pValue = getParam(STORAGE_ZONE_BY, null);
		if (pValue == null)
			return null;
		return ZoneMemberType.valueOf(pValue);
	}

	public final void setStorageZoneBy(ZoneMemberType zoneBy) {
		final String pValue = zoneBy != null ? zoneBy.name() : null;
		setParam(STORAGE_ZONE_BY, pValue);
	}

	/**
	 * An unparseable stored name is logged as a warning and reported as null rather than thrown.
	 */
	public final AddStorageToHostTemplate.MaskingType getStorageMaskedBy() {
		final String pValue = getParam(STORAGE_MASKED_BY, null);
		if (pValue == null)
			return null;
		AddStorageToHostTemplate.MaskingType maskedBy = null;
		try {
			maskedBy = AddStorageToHostTemplate.MaskingType.valueOf(pValue);
		} catch (Exception e) {
			logger.warn(null, e);
		}
		return maskedBy;
	}

	public final void setStorageMaskedBy(AddStorageToHostTemplate.MaskingType maskedBy) {
		final String pValue = maskedBy != null ? maskedBy.name() : null;
		setParam(STORAGE_MASKED_BY, pValue);
	}

	/**
	 * Reads the same key as getConnectedPortWwn but without calling assertPort.
	 */
	public String getAdapterConnectedPortWwn(int adapterIndex, int portIndex) {
		return (this.getParam(key(ADAPTER, adapterIndex, PORT, portIndex, CONNECTED_WWN), null));
	}

	public void setAdapterConnectedPortWwn(int adapterIndex, int portIndex, String wwn) {
		this.setParam(key(ADAPTER, adapterIndex, PORT, portIndex, CONNECTED_WWN), wwn);
	}

	/**
	 * Stores under port index -1, giving prefix "ADAPTER i PORT -1 STORAGE_PORTS_AND_ZONE_NAMES_";
	 * the aggregate getters below loop from port 0 and do not read this slot.
	 */
	public void setStoragePortWwnsToZoneNameMap(int adapterIndex, Map<String, String> storagePortWwnsToZoneNameMap) {
		setStoragePortWwnsToZoneNameMap(adapterIndex, -1, storagePortWwnsToZoneNameMap);
	}

	public void setStoragePortWwnsToZoneNameMap(int adapterIndex, int portIndex,
	        Map<String, String> storagePortWwnsToZoneNameMap) {
		// Keys of the map are storage port WWNs and values are zone names; the prefix must match
		// the one built in the getter.
		final String paramName = key(ADAPTER, adapterIndex, PORT, portIndex, STORAGE_PORTS_AND_ZONE_NAMES);
		final String prefix = paramName + "_";
		setParamMap(prefix, storagePortWwnsToZoneNameMap);
	}

	public Map<String, String> getStoragePortWwnsToZoneNameMap(int adapterIndex, int portIndex) {
		final String paramName = key(ADAPTER, adapterIndex, PORT, portIndex, STORAGE_PORTS_AND_ZONE_NAMES);
		final String prefix = paramName + "_";
		final Map<String, String> map = getParamMap(prefix);
		// A missing map becomes an immutable empty map, so callers may iterate it but not add to
		// it.
		if (map == null)
			return Collections.emptyMap();
		return map;
	}

	/**
	 * Null or unparseable masking settings compare unequal to HOST_NODE and give false.
	 */
	public boolean isMaskByAdapter() {
		return (AddStorageToHostTemplate.MaskingType.HOST_NODE.equals(getStorageMaskedBy()));
	}

	protected Set<String> getVolumeMaskingWwns(int adapterIndex) {
		final Set<String> volumeMaskingWwns = new HashSet<String>();
		// Unites the storage port WWNs of ports 0 to count-1; a WWN zoned on several ports appears
		// once.
		final int portCount = getPortsPerAdapter(adapterIndex);
		for (int portIndex = 0; portIndex < portCount; portIndex++) {
			volumeMaskingWwns.addAll(getVolumeMaskingWwns(adapterIndex, portIndex));
		}
		return volumeMaskingWwns;
	}

	protected Set<String> getVolumeMaskingWwns(int adapterIndex, int portIndex) {
		final Map<String, ?> map = getStoragePortWwnsToZoneNameMap(adapterIndex, portIndex);
		// Returns the map's key set directly; callers that need to modify it should copy it, as
		// the aggregate overload does with addAll.
		return map.keySet();
	}

	/**
	 * Always true regardless of stored parameters or template.
	 */
	public boolean isAddZone() {
		return true;
	}

	public Map<String, String> getStoragePortWwnsToZoneNameMap(int adapterIndex) {
		final Map<String, String> map = new HashMap<String, String>();
		final int portCount = getPortsPerAdapter(adapterIndex);
		// Merged in port order, so if two ports list the same storage WWN, the higher port's zone
		// name wins.
		for (int portIndex = 0; portIndex < portCount; portIndex++) {
			map.putAll(getStoragePortWwnsToZoneNameMap(adapterIndex, portIndex));
		}
		return map;
	}

	public Set<String> getZoneNames(int adapterIndex) {
		final Set<String> zoneNames = new HashSet<String>();
		// Unites the zone names of every port on the adapter; with a port count of 0 the set stays
		// empty.
		final int portCount = getPortsPerAdapter(adapterIndex);
		for (int portIndex = 0; portIndex < portCount; portIndex++) {
			zoneNames.addAll(getZoneNames(adapterIndex, portIndex));
		}
		return zoneNames;
	}

	public Set<String> getZoneNames(int adapterIdx, int hostPortIdx) {
		final Set<String> zoneNames = new HashSet<String>();
		// Copying the map values into a set collapses a zone name shared by several storage ports
		// into one entry.
		zoneNames.addAll(getStoragePortWwnsToZoneNameMap(adapterIdx, hostPortIdx).values());
		return zoneNames;
	}
}
