/*
 * Holds the descriptive details of one origin (data source name, version, key, server and client
 * API names, versions and descriptions, and a preserve-mode flag) on top of the change-tracking
 * state kept by OriginObject. Callers build an instance with either constructor and then pass a
 * newer instance to update. Update compares the ten descriptive values as a group, replaces all of
 * them when any one differs, and flags the object as updated. Free-form name/value parameters live
 * in a separate map that is created on first use and is never compared or copied by update.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.OriginatorInfoKey;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OriginatorInfo extends OriginObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String dataSourceName;
	private String version;
	private String originatorKey;
	private String serverApiName;
	private String serverApiVersion;
	private String serverApiDescription;
	private String clientApiName;
	private String clientApiVersion;
	private String clientApiDescription;
	private boolean isPreserveMode;
	/**
	 * Created lazily by addParameter and null until then; neither constructor nor update reads or
	 * writes it.
	 */
	private Map<String, String> parameterNameToValue;

	/**
	 * Leaves every field at its default, so all strings are null and a later update would fail on
	 * its first equals call.
	 */
	private OriginatorInfo() {
	}

	public OriginatorInfo(
			Long id,
			Long originId,
			String dataSourceName,
			String version,
			String originatorKey,
			String serverApiName,
			String serverApiVersion,
			String serverApiDescription,
			String clientApiName,
			String clientApiVersion,
			String clientApiDescription,
			boolean isPreserveMode,
			int changeId,
			long startTime,
			long endTime,
			long createTime,
			boolean isCreate,
			boolean isTerminate) {
		super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);

		this.dataSourceName = dataSourceName;
		this.version = version;
		this.originatorKey = originatorKey;
		this.serverApiName = serverApiName;
		this.serverApiVersion = serverApiVersion;
		this.serverApiDescription = serverApiDescription;
		this.clientApiName = clientApiName;
		this.clientApiVersion = clientApiVersion;
		this.clientApiDescription = clientApiDescription;
		this.isPreserveMode = isPreserveMode;
	}

	public OriginatorInfo(
			Long id,
			Long originId,
			String dataSourceName,
			String version,
			String originatorKey,
			String serverApiName,
			String serverApiVersion,
			String serverApiDescription,
			String clientApiName,
			String clientApiVersion,
			String clientApiDescription,
			boolean isPreserveMode) {
		// Only the two ids go to the parent here, so change id, times and the create/terminate
		// flags are left to that parent constructor.
		super(id, originId);

		this.dataSourceName = dataSourceName;
		this.version = version;
		this.originatorKey = originatorKey;
		this.serverApiName = serverApiName;
		this.serverApiVersion = serverApiVersion;
		this.serverApiDescription = serverApiDescription;
		this.clientApiName = clientApiName;
		this.clientApiVersion = clientApiVersion;
		this.clientApiDescription = clientApiDescription;
		this.isPreserveMode = isPreserveMode;
	}

	@Override
	public boolean update(OriginObject update) {
		// The cast throws ClassCastException if a different OriginObject subclass is passed in.
		OriginatorInfo delta = (OriginatorInfo)update;
		return update(
				delta.getDataSourceName(),
				delta.getVersion(),
				delta.getOriginatorKey(),
				delta.getServerApiName(),
				delta.getServerApiVersion(),
				delta.getServerApiDescription(),
				delta.getClientApiName(),
				delta.getClientApiVersion(),
				delta.getClientApiDescription(),
				delta.isPreserveMode());
	}

	public boolean update(
			String dataSourceName,
			String version,
			String originatorKey,
			String serverApiName,
			String serverApiVersion,
			String serverApiDescription,
			String clientApiName,
			String clientApiVersion,
			String clientApiDescription,
			boolean isPreserveMode) {
		// Clears the flag first so that the result reflects only this call, not a flag left over
		// from an earlier update.
		setUnchanged();
		// equals is called on the stored values, so each of them must be non-null; a null incoming
		// value never equals a stored string and so counts as a change. For example, if only
		// clientApiVersion differs, all ten fields are still rewritten, the nine equal ones
		// included, and setUpdated runs once.
		if (!this.dataSourceName.equals(dataSourceName) ||
				!this.version.equals(version) ||
				!this.originatorKey.equals(originatorKey) ||
				!this.serverApiName.equals(serverApiName) ||
				!this.serverApiVersion.equals(serverApiVersion) ||
				!this.serverApiDescription.equals(serverApiDescription) ||
				!this.clientApiName.equals(clientApiName) ||
				!this.clientApiVersion.equals(clientApiVersion) ||
				!this.clientApiDescription.equals(clientApiDescription) ||
				(isPreserveMode() != isPreserveMode)) {
			this.dataSourceName = dataSourceName;
			this.version = version;
			this.originatorKey = originatorKey;
			this.serverApiName = serverApiName;
			this.serverApiVersion = serverApiVersion;
			this.serverApiDescription = serverApiDescription;
			this.clientApiName = clientApiName;
			this.clientApiVersion = clientApiVersion;
			this.clientApiDescription = clientApiDescription;
			this.isPreserveMode = isPreserveMode;
			setUpdated();
		}
		// Returns the flag as set by the two calls above rather than a local result, so it is
		// false-side only when setUnchanged's state was left in place.
		return isUpdate();
	}

	@Override
	public OriginatorInfoKey getKey() {
		// The key is built from the origin id alone; the object's own id and all descriptive
		// fields play no part in it.
		return new OriginatorInfoKey(getOriginId());
	}

	public String getDataSourceName() {
		return dataSourceName;
	}
	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}

	public String getOriginatorKey() {
		return originatorKey;
	}

	public void setOriginatorKey(String originatorKey) {
		this.originatorKey = originatorKey;
	}

	public String getServerApiName() {
		return serverApiName;
	}

	public void setServerApiName(String serverApiName) {
		this.serverApiName = serverApiName;
	}

	public String getServerApiVersion() {
		return serverApiVersion;
	}

	public void setServerApiVersion(String serverApiVersion) {
		this.serverApiVersion = serverApiVersion;
	}

	public String getServerApiDescription() {
		return serverApiDescription;
	}

	public void setServerApiDescription(String serverApiDescription) {
		this.serverApiDescription = serverApiDescription;
	}

	public String getClientApiName() {
		return clientApiName;
	}

	public void setClientApiName(String clientApiName) {
		this.clientApiName = clientApiName;
	}

	public String getClientApiVersion() {
		return clientApiVersion;
	}

	public void setClientApiVersion(String clientApiVersion) {
		this.clientApiVersion = clientApiVersion;
	}

	public String getClientApiDescription() {
		return clientApiDescription;
	}

	public void setClientApiDescription(String clientApiDescription) {
		this.clientApiDescription = clientApiDescription;
	}

	/**
	 * There is no setter for this flag, so it changes only through a constructor or update.
	 */
	public boolean isPreserveMode() {
		return isPreserveMode;
	}

	public void addParameter(String name, String value) {
		if (parameterNameToValue == null) {
			parameterNameToValue = new HashMap<String, String>();
		}
		// A repeated name overwrites its earlier value, and a null name or value is stored as
		// given by HashMap.
		parameterNameToValue.put(name, value);
	}

	public String getParameterValue(String name) {
		// Returns null both when no parameter was ever added and when the name is simply absent,
		// so callers cannot tell the two apart.
		if (parameterNameToValue == null) {
			return null;
		} else {
			return parameterNameToValue.get(name);
		}
	}
}
