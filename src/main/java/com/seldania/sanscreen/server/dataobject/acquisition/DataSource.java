/*
 * Serializable, cloneable record of a data source's configuration and run state. Setting prop,
 * whether directly or through a constructor, decodes the serialized property string with
 * PropertiesEncoderHelper into a transient Properties and caches its "poll" entry. getProperties
 * and getPoll return those derived values. Every constructor with arguments assigns fields through
 * the setters, so this decoding runs during construction.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import com.seldania.commons.util.PropertiesEncoderHelper;

import java.io.Serializable;
import java.util.Properties;

public class DataSource implements Serializable,Cloneable {

	private static final long serialVersionUID = 1L;

	private long id;
	private int changeId;

	private String type = null;
	private int port;
	private String IP = null;
	private String name = null;
	private String acquisitionUnitName = null;

	private String prop = null;
	private String vendor = null;
	private String model = null;

	private int datasourceTypeId;
	private int manual;

	private boolean active;

	private long startTime;
	private long endTime;
	/**
	 * Starts as "" only until setProp runs; afterwards it holds the decoded "poll" entry, which is
	 * null when that key is absent.
	 */
	private String poll = "";

	private String lastStatus;

	private String manageURL;
	/**
	 * Being transient, it is not written by Java serialization, so a deserialized instance has
	 * prop and poll but a null properties until setProp is called again.
	 */
	private transient Properties properties = null;

	public DataSource() {
	}

	public DataSource(int changeId, String type, int port, String IP, String name, String vendor, String model,
			String acquisitionUnitName, int datasourceTypeId, int manual, boolean isActive, long startTime,
			long endTime, String prop, String lastStatus, String manageURL) {
		// Delegates with -1 as the id.
		this(-1l,changeId, type, port, IP, name, vendor, model, acquisitionUnitName, datasourceTypeId, manual, isActive, startTime, endTime, prop, lastStatus, manageURL);
	}

	public DataSource(long id, int changeId, String type, int port, String IP, String name, String vendor, String model,
			String acquisitionUnitName, int datasourceTypeId, int manual, boolean isActive, long startTime,
			long endTime, String prop, String lastStatus, String manageURL) {
		this.setId(id);
		this.setChangeId(changeId);
		this.setType(type);
		this.setPort(port);
		this.setIP(IP);
		this.setName(name);
		this.setAcquisitionUnitName(acquisitionUnitName);
		this.setProp(prop);
		this.setVendor(vendor);
		this.setModel(model);
		this.setDatasourceTypeId(datasourceTypeId);
		this.setManual(manual);
		this.setActive(isActive);
		this.setStartTime(startTime);
		this.setEndTime(endTime);
		this.setLastStatus(lastStatus);
		this.setManageURL(manageURL);
	}

	/**
	 * Copies through the setters, so setProp re-derives properties and poll from the source's prop
	 * string.
	 */
	public DataSource(DataSource otherData) {
		this.setId(otherData.getId());
		this.setChangeId(otherData.getChangeId());
		this.setType(otherData.getType());
		this.setPort(otherData.getPort());
		this.setIP(otherData.getIP());
		this.setName(otherData.getName());
		this.setAcquisitionUnitName(otherData.getAcquisitionUnitName());
		this.setProp(otherData.getProp());
		this.setVendor(otherData.getVendor());
		this.setModel(otherData.getModel());
		this.setDatasourceTypeId(otherData.getDatasourceTypeId());
		this.setManual(otherData.getManual());
		this.setActive(otherData.isActive());
		this.setStartTime(otherData.getStartTime());
		this.setEndTime(otherData.getEndTime());	
		this.setLastStatus(otherData.getLastStatus());
		this.setManageURL(otherData.getManageURL());
	}

	public String getManageURL() {
		return manageURL;
	}

	public void setManageURL(String manageURL) {
		this.manageURL = manageURL;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getChangeId() {
		return changeId;
	}

	public void setChangeId(int changeId) {
		this.changeId = changeId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String iP) {
		IP = iP;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAcquisitionUnitName() {
		return acquisitionUnitName;
	}

	public void setAcquisitionUnitName(String acquisitionUnitName) {
		this.acquisitionUnitName = acquisitionUnitName;
	}

	public String getProp() {
		return prop;
	}

	/**
	 * properties and poll are recomputed on every call, so they always follow the latest prop
	 * string.
	 */
	public void setProp(String prop) {
		this.prop = prop;
		properties = PropertiesEncoderHelper.deserializeProperties(prop);
		poll = properties.getProperty("poll");
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public int getDatasourceTypeId() {
		return datasourceTypeId;
	}

	public void setDatasourceTypeId(int datasourceTypeId) {
		this.datasourceTypeId = datasourceTypeId;
	}

	public int getManual() {
		return manual;
	}

	public void setManual(int manual) {
		this.manual = manual;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getLastStatus() {
		return lastStatus;
	}

	public void setLastStatus(String lastStatus) {
		this.lastStatus = lastStatus;
	}
	
	public String getPoll()
	{
		return poll;
	}
	
	/**
	 * Object.clone is shallow, so a clone shares the same Properties instance with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public Properties getProperties() {
		return properties;
	}
}
