/*
 * A JAXB-bound description of one host, using field access. objID is written as an XML attribute
 * and every other field as a child element named after the field. The class has no explicit
 * constructor, so JAXB uses the default one. It has no equals or hashCode, so two instances
 * compare by identity. The getters and setters only read and assign fields, with no checks.
 */
package com.seldania.sanscreen.acquisition.util.servercache;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class ServerHost {

	@XmlAttribute
	private long objID;

	/**
	 * The String fields stay null when their element is absent.
	 */
	private String identifier;
	private String ip;
	private String name;
	/**
	 * Defaults to false when the element is absent on unmarshalling.
	 */
	private boolean dead;
	/**
	 * The int fields default to 0 when their element is absent, so a zero cannot be told apart
	 * from a missing value.
	 */
	private int cpuCount;
	private int cpuSpeed;
	private int dbCount;
	private String domain;
	/**
	 * The file system sizes are kept as strings and are not parsed or checked here.
	 */
	private String fsFree;
	private String fsTotal;
	private String fsUsed;
	private int installedMemory;
	private String model;
	private int nicCount;
	private int nicSpeed;
	private String os;
	private String osClass;
	private String osLevel;
	private String osRelease;
	private String vendorName;

	public String getIdentifier() {
		return identifier;
	}
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public boolean isDead() {
		return dead;
	}
	public void setDead(boolean dead) {
		this.dead = dead;
	}
	public int getCpuCount() {
		return cpuCount;
	}
	public void setCpuCount(int cpuCount) {
		this.cpuCount = cpuCount;
	}
	public int getCpuSpeed() {
		return cpuSpeed;
	}
	public void setCpuSpeed(int cpuSpeed) {
		this.cpuSpeed = cpuSpeed;
	}
	public int getDbCount() {
		return dbCount;
	}
	public void setDbCount(int dbCount) {
		this.dbCount = dbCount;
	}
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getFsFree() {
		return fsFree;
	}
	public void setFsFree(String fsFree) {
		this.fsFree = fsFree;
	}
	public String getFsTotal() {
		return fsTotal;
	}
	public void setFsTotal(String fsTotal) {
		this.fsTotal = fsTotal;
	}
	public String getFsUsed() {
		return fsUsed;
	}
	public void setFsUsed(String fsUsed) {
		this.fsUsed = fsUsed;
	}
	public int getInstalledMemory() {
		return installedMemory;
	}
	public void setInstalledMemory(int installedMemory) {
		this.installedMemory = installedMemory;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public int getNicCount() {
		return nicCount;
	}
	public void setNicCount(int nicCount) {
		this.nicCount = nicCount;
	}
	public int getNicSpeed() {
		return nicSpeed;
	}
	public void setNicSpeed(int nicSpeed) {
		this.nicSpeed = nicSpeed;
	}
	public long getObjID() {
		return objID;
	}
	public void setObjID(long objID) {
		this.objID = objID;
	}
	public String getOs() {
		return os;
	}
	public void setOs(String os) {
		this.os = os;
	}
	public String getOsClass() {
		return osClass;
	}
	public void setOsClass(String osClass) {
		this.osClass = osClass;
	}
	public String getOsLevel() {
		return osLevel;
	}
	public void setOsLevel(String osLevel) {
		this.osLevel = osLevel;
	}
	public String getOsRelease() {
		return osRelease;
	}
	public void setOsRelease(String osRelease) {
		this.osRelease = osRelease;
	}
	public String getVendorName() {
		return vendorName;
	}
	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

}
