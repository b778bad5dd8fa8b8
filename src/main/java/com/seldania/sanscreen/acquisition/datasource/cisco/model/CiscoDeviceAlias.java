/*
 * Models one device alias read from a switch: the alias text, which is the node's key, and the
 * device id it names. toString renders through NkeyUtils, and checkIntegrity demands both values
 * be present.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable1;
import com.seldania.sanscreen.acquisition.schema2.collect.NkeyUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * A device alias defined on a switch.
 */
public class CiscoDeviceAlias extends BaseModelChild<CiscoSwitch> implements Keyable1<String> {

	@NodeAttribute
	private String deviceAlias = null;

	@NodeAttribute
	private String deviceId = null;


	CiscoDeviceAlias(final CiscoSwitch parent) {
		super(CiscoDeviceAlias.class.getSimpleName(), parent);
	}


	/**
	 * @return the deviceAlias
	 */
	public String getDeviceAlias() {
		return deviceAlias;
	}


	/**
	 * @param deviceAlias the deviceAlias to set
	 */
	public void setDeviceAlias(String deviceAlias) {
		this.deviceAlias = deviceAlias;
	}


	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}


	/**
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}


	// -------------------------------------------------------------
	// Natural key methods
	// -------------------------------------------------------------

	@Override
	public final String toString() {
		// Final, so subclasses keep the natural-key string form.
		return NkeyUtils.toString(this);
	}


	@Override
	public String getKey1() {
		return deviceAlias;
	}


	@Override
	public void checkIntegrity() throws IntegrityException {
		// The alias is checked before the id. StringUtils.isEmpty is true only for null and "", so
		// a blank alias such as " " passes, and an alias with no id fails with the device id
		// message.
		if (StringUtils.isEmpty(deviceAlias)) {
			throw new IntegrityException("Undefined device alias"); //$NON-NLS-1$
		}
		if (StringUtils.isEmpty(deviceId)) {
			throw new IntegrityException("Undefined device id"); //$NON-NLS-1$
		}
	}
}
