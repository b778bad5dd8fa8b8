/*
 * Reads and writes one approved path's host, storage and volume name as parameters of an Action,
 * under keys built from a prefix. toActionParams writes a list of TaskApprove entries under the
 * prefixes "0_", "1_", and so on, and stores their count. getAPLParamArray reads that count back
 * and rebuilds one APL per index using the same prefixes. The two DeviceParam fields handle the
 * host and storage keys. The volume name is kept both in the field and in the action, so that the
 * getter and the stored parameters agree.
 */
package com.seldania.sanscreen.task.interfaces.data.params;

import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.TaskApprove;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;

public class APL implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The suffix added to every key, so that several APL entries can share one Action without
	 * overwriting each other.
	 */
	private String prefix = "";

	private DeviceParam hostParam;
	private DeviceParam storageParam;
	private String volumeName;

	public static final transient String PARAM_APL_COUNT = "PARAM_APL_COUNT";

	public static final transient String PARAM_HOST_ = "HOST_";
	public static final transient String PARAM_STORAGE_ = "STORAGE_";

	public static final transient String PARAM_VOLUME_NAME_ = "VOLUME_NAME_";

	public static final transient String REDUNDANCY_TYPE = "REDUNDANCY_TYPE";

	public static final transient String SHARE_VOLUME_SCOPE_TYPE = "SHARE_VOLUME_SCOPE_TYPE";
	public static final transient String HOST_PORT_REDUNDANCY = "HOST_PORT_REDUNDANCY";
	public static final transient String STORAGE_PORT_REDUNDANCY = "STORAGE_PORT_REDUNDANCY";
	public static final transient String HOPS_NUMBER = "HOPS_NUMBER";

	/**
	 * Builds fresh DeviceParams for writing without reading or changing any Action; for example,
	 * prefix "2_" gives the device keys "HOST_2_" and "STORAGE_2_".
	 */
	public APL(String prefix) {
		this.prefix = prefix;
		hostParam = new DeviceParam(PARAM_HOST_ + prefix);
		storageParam = new DeviceParam(PARAM_STORAGE_ + prefix);
	}

	/**
	 * Loads an existing entry from the action; a null prefix is read as "". After reading, it
	 * records the STORAGE and HOST object types on the action for the two device params.
	 */
	public APL(String prefix, Action action) {
		if (prefix == null) {
			prefix = "";
		}
		this.prefix = prefix;
		hostParam = DeviceParam.getDeviceParam(action, PARAM_HOST_ + prefix);
		storageParam = DeviceParam.getDeviceParam(action, PARAM_STORAGE_ + prefix);
		volumeName = action.getActionParameter(PARAM_VOLUME_NAME_ + prefix);
		storageParam.setObjectType(action, ObjectType.STORAGE);
		hostParam.setObjectType(action, ObjectType.HOST);
	}

	public String getHostAlias() {
		return hostParam.getAlias();
	}

	public void setHostAlias(Action action, String alias) {
		hostParam.setAlias(action, alias);
	}

	public String getHostIp() {
		return hostParam.getIdentifier();
	}

	public void setHostIp(Action action, String ip) {
		hostParam.setIdentifier(action, ip);
	}

	public String getStorageAlias() {
		return storageParam.getAlias();
	}

	public String getHostApplicationNames() {
		return hostParam.getApplicationNames();
	}

	public void setHostApplicationNames(Action action, String applicationNames) {
		hostParam.setApplicationNames(action, applicationNames);
	}

	public void setStorageAlias(Action action, String alias) {
		storageParam.setAlias(action, alias);
	}

	public String getStorageIp() {
		return storageParam.getIdentifier();
	}

	public void setStorageIP(Action action, String ip) {
		storageParam.setIdentifier(action, ip);
	}

	public String getVolumeName() {
		return volumeName;
	}

	/**
	 * Writes the name to the field and to the action key "VOLUME_NAME_" + prefix, so the two stay
	 * in step.
	 */
	public void setVolumeName(Action action, String volumeName) {
		this.volumeName = volumeName;
		action.setActionParameter(PARAM_VOLUME_NAME_ + prefix, volumeName);
	}

	public DeviceParam getHostParam() {
		return hostParam;
	}

	public DeviceParam getStorageParam() {
		return storageParam;
	}

	/**
	 * Copies the host IP, alias and application names, the storage IP and alias, and the volume
	 * name into the action, each under this instance's prefix.
	 */
	public void setApprove(Action action, TaskApprove approve, String applicationName) {
		setHostIp(action, approve.getHostIp());
		setHostAlias(action, approve.getHostAlias());
		setHostApplicationNames(action, applicationName);
		setStorageIP(action, approve.getStorageIp());
		setStorageAlias(action, approve.getStorageAlias());
		setVolumeName(action, approve.getVolumeName());
	}

	/**
	 * applicationNames is read by the same index as approves, so it must hold at least
	 * approves.length entries or the loop fails. The assert checks only run when assertions are
	 * enabled.
	 */
	public static APL[] toActionParams(Action action, TaskApprove[] approves, String[] applicationNames) {
		assert action != null : "action is null";
		assert approves != null : "approves is null";
		// The removal calls run before the new count and entries are written.
		action.removeActionParameters(PARAM_VOLUME_NAME_);
		action.removeActionParameters("DEVICE_");
		// Stores the count that getAPLParamArray reads back; zero approves stores 0 and returns an
		// empty array.
		action.setActionParameter(PARAM_APL_COUNT, approves.length);
		APL[] apls = new APL[approves.length];
		for (int i = 0; i < approves.length; i++) {
			TaskApprove approve = approves[i];
			final String applicationName = applicationNames[i];
			// For example, i = 1 gives prefix "1_" and the volume key "VOLUME_NAME_1_", which
			// match the keys getAPLParamArray builds for the same index.
			String indexPrefix = String.valueOf(i) + '_';
			apls[i] = new APL(indexPrefix);
			apls[i].setApprove(action, approve, applicationName);
		}
		return apls;
	}

	public static APL getAPLParam(Action action, String prefix) {
		assert action != null : "action is null";
		return new APL(prefix, action);
	}

	public static APL[] getAPLParamArray(Action action) {
		assert action != null : "action is null";
		// When no count was stored, the default of 0 gives an empty array.
		int approveCount = action.getActionParameter(PARAM_APL_COUNT, 0);
		APL[] apls = new APL[approveCount];
		for (int i = 0; i < apls.length; i++) {
			String indexPrefix = String.valueOf(i) + '_';
			apls[i] = getAPLParam(action, indexPrefix);
		}
		return apls;
	}
}
