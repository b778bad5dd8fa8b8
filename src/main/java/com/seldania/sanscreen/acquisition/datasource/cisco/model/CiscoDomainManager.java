/*
 * Describes the domain manager of one VSAN: its configured domain id and id type, enabled flag,
 * priority, fabric name, principal and local switch WWNs, and running domain id. Setters fill the
 * fields. isPrincipalSwitch compares the two switch WWNs, and checkIntegrity validates the id
 * type, the three WWNs and the priority.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;

import org.apache.commons.lang3.StringUtils;

/**
 * Describe a fabric and it's configured local domain manager
 */
public class CiscoDomainManager extends BaseModelChild<CiscoVsan> {
	private static final long serialVersionUID = 1L;


	@NodeAttribute
	private String configDomainId = null;

	@NodeAttribute
	private ConfigDomainIdType configDomainIdType = null;

	@NodeAttribute
	private boolean enabled;

	/**
	 * Starts at 0, which checkIntegrity rejects, so a priority in range must be set before the
	 * check runs.
	 */
	@NodeAttribute
	private int priority = 0;

	@NodeAttribute
	private String fabricName = null;

	@NodeAttribute
	private String principalSwitchWwn = null;

	@NodeAttribute
	private String localSwitchWwn = null;

	/**
	 * Running domain id as an int, held apart from the configured configDomainId text.
	 */
	@NodeAttribute
	private int domainId = 0;


	CiscoDomainManager(final CiscoVsan parent) {
		super(CiscoDomainManager.class.getSimpleName(), parent);
	}


	public void setConfigDomainId(String configDomainId) {
		this.configDomainId = configDomainId;
	}


	public void setConfigDomainIdType(ConfigDomainIdType configDomainIdType) {
		this.configDomainIdType = configDomainIdType;
	}


	public ConfigDomainIdType getConfigDomainIdType() {
		return configDomainIdType;
	}


	/**
	 * @param enable the enable to set
	 */
	public void setEnabled(boolean enable) {
		enabled = enable;
	}


	/**
	 * @return the enable
	 */
	public boolean isEnabled() {
		return enabled;
	}


	/**
	 * @param priority the priority to set
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}


	/**
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}


	/**
	 * @param fabricName the fabricName to set
	 */
	public void setFabricName(String fabricName) {
		this.fabricName = fabricName;
	}


	/**
	 * @param principalSwitchWwn the principalSwitchWwn to set
	 */
	public void setPrincipalSwitchWwn(String principalSwitchWwn) {
		this.principalSwitchWwn = principalSwitchWwn;
	}


	public String getPrincipalSwitchWwn() {
		return principalSwitchWwn;
	}


	/**
	 * @param localSwitchWwn the localSwitchWwn to set
	 */
	public void setLocalSwitchWwn(String localSwitchWwn) {
		this.localSwitchWwn = localSwitchWwn;
	}


	public String getLocalSwitchWwn() {
		return localSwitchWwn;
	}


	/**
	 * Null-safe text equality: equal WWNs give true and one null gives false. Both null also gives
	 * true, so an unset pair reads as principal.
	 */
	public boolean isPrincipalSwitch() {
		return StringUtils.equals(this.localSwitchWwn, this.principalSwitchWwn);
	}


	/**
	 * @param domainId the domainId to set
	 */
	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}


	/**
	 * @return the domainId
	 */
	public int getDomainId() {
		return domainId;
	}


	@Override
	public void checkIntegrity() throws IntegrityException {
		// Checks run in this order and the first failure throws: the id type must be set, each WWN
		// must be empty or valid, and the priority must lie in 1 to 255. Example: priority 0 or
		// 256 fails, while 1, 128 and 255 pass.
		if (configDomainIdType == null) {
			throw new IntegrityException("Undefined configured domain ID type");
		}
		if (!WwnUtil.isValidWWNOrEmpty(fabricName)) {
			throw new IntegrityException("Invalid fabric WWN: " + fabricName);
		}
		if (!WwnUtil.isValidWWNOrEmpty(principalSwitchWwn)) {
			throw new IntegrityException("Invalid principal switch WWN: " + principalSwitchWwn);
		}
		if (!WwnUtil.isValidWWNOrEmpty(localSwitchWwn)) {
			throw new IntegrityException("Invalid local switch WWN: " + localSwitchWwn);
		}
		if (priority < 1 || priority > 255) {
			throw new IntegrityException("Invalid domain manager priority: " + priority);
		}
	}
}
