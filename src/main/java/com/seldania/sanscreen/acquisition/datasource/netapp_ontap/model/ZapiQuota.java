/*
 * Models one quota report entry as a child of a ZapiCluster that owns a keyed set of ZapiQuotaUser
 * children. checkIntegrity requires vServer, volume and quotaType. qtree and target are optional
 * and go through getKeyOrDefault, and userHash is appended last so that user or group quotas on
 * the same target get different keys. Users are built with newQuotaUser and reached through
 * getQuotaUsers, and toString returns the key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

/**
 * One quota report entry. User and group quotas hold their users; the hash of the user ids keeps
 * quotas on the same target apart.
 */
public class ZapiQuota extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	@NodeAttribute private String vServer;

	@NodeAttribute private String volume;

	@NodeAttribute private String qtree;

	@NodeAttribute private String quotaType;

	@NodeAttribute private String target;

	/**
	 * Limits and usage values are kept as strings, so this class does no parsing or unit handling.
	 */
	@NodeAttribute private String diskLimit;

	@NodeAttribute private String diskUsed;

	@NodeAttribute private String softDiskLimit;

	@NodeAttribute private String threshold;

	@NodeAttribute private String fileLimit;

	@NodeAttribute private String filesUsed;

	@NodeAttribute private String softFileLimit;

	/**
	 * Primitive int, so it is 0 until setUserHash is called and is never null, which is why it
	 * enters the key without getKeyOrDefault. Two quotas that share all other key parts and have
	 * no hash set both hold 0 and get the same key.
	 */
	@NodeAttribute private int userHash;

	/**
	 * Created with this quota as its parent when the quota is constructed, and final, so the same
	 * set belongs to the quota for its whole life.
	 */
	@NodeChild private final ZapiQuotaUsers quotaUsers = new ZapiQuotaUsers(this);

	ZapiQuota(ZapiCluster parent) {
		super(ZapiQuota.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(vServer, "vServer");
		checkDefined(volume, "volume");
		checkDefined(quotaType, "quotaType");
	}

	@Override
	public String getKey1() {
		return getKey(this, vServer, volume, getKeyOrDefault(qtree), quotaType, getKeyOrDefault(target), userHash);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public String getVServer() {
		return vServer;
	}

	public void setVServer(String vServer) {
		this.vServer = vServer;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getQtree() {
		return qtree;
	}

	public void setQtree(String qtree) {
		this.qtree = qtree;
	}

	public String getQuotaType() {
		return quotaType;
	}

	public void setQuotaType(String quotaType) {
		this.quotaType = quotaType;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getDiskLimit() {
		return diskLimit;
	}

	public void setDiskLimit(String diskLimit) {
		this.diskLimit = diskLimit;
	}

	public String getDiskUsed() {
		return diskUsed;
	}

	public void setDiskUsed(String diskUsed) {
		this.diskUsed = diskUsed;
	}

	public String getSoftDiskLimit() {
		return softDiskLimit;
	}

	public void setSoftDiskLimit(String softDiskLimit) {
		this.softDiskLimit = softDiskLimit;
	}

	public String getThreshold() {
		return threshold;
	}

	public void setThreshold(String threshold) {
		this.threshold = threshold;
	}

	public String getFileLimit() {
		return fileLimit;
	}

	public void setFileLimit(String fileLimit) {
		this.fileLimit = fileLimit;
	}

	public String getFilesUsed() {
		return filesUsed;
	}

	public void setFilesUsed(String filesUsed) {
		this.filesUsed = filesUsed;
	}

	public String getSoftFileLimit() {
		return softFileLimit;
	}

	public void setSoftFileLimit(String softFileLimit) {
		this.softFileLimit = softFileLimit;
	}

	public void setUserHash(int userHash) {
		this.userHash = userHash;
	}

	public ZapiQuotaUser newQuotaUser() {
		// Builds a user whose parent is this quota; the returned user still needs a userId before
		// it passes checkIntegrity.
		return new ZapiQuotaUser(this);
	}

	public ZapiQuotaUsers getQuotaUsers() {
		return quotaUsers;
	}
}
