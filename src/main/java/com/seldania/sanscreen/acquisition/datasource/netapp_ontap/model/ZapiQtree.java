/*
 * Models one qtree as a child of a ZapiCluster. checkIntegrity requires all three key parts,
 * vServerName, volumeName and qtreeId, and they are passed straight to getKey without
 * getKeyOrDefault, so an entry needs all three set before its key is used. toString returns the
 * same key. The qtree name, export policy, security style, status and oplocks values are
 * descriptive only.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

/**
 * A qtree of a volume, keyed by vserver name, volume name and qtree id.
 */
public class ZapiQtree extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	@NodeAttribute private String vServerName;

	@NodeAttribute private String volumeName;

	/**
	 * The key uses this id rather than qtreeName, so renaming a qtree keeps its key while a
	 * different id gives a different key. It is boxed, so null means unset.
	 */
	@NodeAttribute private Long qtreeId;

	@NodeAttribute private String qtreeName;

	/**
	 * Stored as given; whether the policy was inherited is held separately in
	 * exportPolicyInherited.
	 */
	@NodeAttribute private String exportPolicyName;

	/**
	 * Boxed Boolean, so it has three states: true, false, and null for not reported. The same
	 * holds for opLocksEnabled.
	 */
	@NodeAttribute private Boolean exportPolicyInherited;

	@NodeAttribute private String securityStyle;

	@NodeAttribute private String status;

	@NodeAttribute private Boolean opLocksEnabled;

	ZapiQtree(ZapiCluster parent) {
		super(ZapiQtree.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(vServerName, "vServerName");
		checkDefined(volumeName, "volumeName");
		checkDefined(qtreeId, "qtreeId");
	}

	@Override
	public String getKey1() {
		return getKey(this, vServerName, volumeName, qtreeId);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public String getVServerName() {
		return vServerName;
	}

	public void setVServerName(String vServerName) {
		this.vServerName = vServerName;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}

	public Long getQtreeId() {
		return qtreeId;
	}

	public void setQtreeId(Long qtreeId) {
		this.qtreeId = qtreeId;
	}

	public String getQtreeName() {
		return qtreeName;
	}

	public void setQtreeName(String qtreeName) {
		this.qtreeName = qtreeName;
	}

	public String getExportPolicyName() {
		return exportPolicyName;
	}

	public void setExportPolicyName(String exportPolicyName) {
		this.exportPolicyName = exportPolicyName;
	}

	public Boolean getExportPolicyInherited() {
		return exportPolicyInherited;
	}

	public void setExportPolicyInherited(Boolean exportPolicyInherited) {
		this.exportPolicyInherited = exportPolicyInherited;
	}

	public String getSecurityStyle() {
		return securityStyle;
	}

	public void setSecurityStyle(String securityStyle) {
		this.securityStyle = securityStyle;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Boolean getOpLocksEnabled() {
		return opLocksEnabled;
	}

	public void setOpLocksEnabled(Boolean opLocksEnabled) {
		this.opLocksEnabled = opLocksEnabled;
	}
}
