/*
 * Models one storage controller that belongs to a brick: descriptive string attributes plus two
 * child collections, one for environment entries and one for targets (ports). The annotated fields
 * mark what is exposed as node attributes and children. Factory methods build child nodes with
 * this controller as their parent, and hasFcPortByWwn searches the targets to tie a Fibre Channel
 * port address back to its controller.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;

import org.apache.commons.lang3.StringUtils;

public class XtremioController extends XtremioBase<XtremioBrick> {

	@NodeAttribute
	private String nodeMgrAddr = null;
	@NodeAttribute
	private String nodeMgrConnState = null;
	@NodeAttribute
	private String serialNumber = null;
	@NodeAttribute
	private String swVersion = null;
	@NodeAttribute
	private String fwVersion = null;
	@NodeAttribute
	private String fcHbaFwVersion = null;
	@NodeAttribute
	private String fcHbaModel = null;
	@NodeAttribute
	private String nodeHealthState = null;
	/**
	 * Both child collections are created once in the constructor with this controller as their
	 * parent and are never replaced.
	 */
	@NodeChild
	private final XtremioXenvs xenvs;
	@NodeChild
	private final XtremioTargets targets;

	XtremioController(final XtremioBrick brick) {
		super(XtremioController.class.getSimpleName(), brick);
		this.xenvs = new XtremioXenvs(this);
		this.targets = new XtremioTargets(this);
	}

	public String getNodeMgrAddr() {
		return nodeMgrAddr;
	}

	public void setNodeMgrAddr(String nodeMgrAddr) {
		this.nodeMgrAddr = nodeMgrAddr;
	}

	public String getNodeMgrConnState() {
		return nodeMgrConnState;
	}

	public void setNodeMgrConnState(String nodeMgrConnState) {
		this.nodeMgrConnState = nodeMgrConnState;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getSwVersion() {
		return swVersion;
	}

	public void setSwVersion(String swVersion) {
		this.swVersion = swVersion;
	}

	public String getFwVersion() {
		return fwVersion;
	}

	public void setFwVersion(String fwVersion) {
		this.fwVersion = fwVersion;
	}

	public String getFcHbaFwVersion() {
		return fcHbaFwVersion;
	}

	public void setFcHbaFwVersion(String fcHbaFwVersion) {
		this.fcHbaFwVersion = fcHbaFwVersion;
	}

	public String getFcHbaModel() {
		return fcHbaModel;
	}

	public void setFcHbaModel(String fcHbaModel) {
		this.fcHbaModel = fcHbaModel;
	}

	public String getNodeHealthState() {
		return nodeHealthState;
	}

	public void setNodeHealthState(String nodeHealthState) {
		this.nodeHealthState = nodeHealthState;
	}

	public XtremioXenvs getXenvs() {
		return xenvs;
	}

	/**
	 * Builds the node and sets its id but does not put it into getXenvs(); the caller must add it
	 * there if it should be listed.
	 */
	public XtremioXenv createEnv(long id) {
		XtremioXenv xenv = new XtremioXenv(this);
		xenv.setId(id);
		return xenv;
	}

	public XtremioTargets getTargets() {
		return targets;
	}

	/**
	 * Same as createEnv: the new target is not added to getTargets() by this method.
	 */
	public XtremioTarget createTarget(long id) {
		XtremioTarget target = new XtremioTarget(this);
		target.setId(id);
		return target;
	}

	/**
	 * Null or empty input returns false without scanning. Otherwise it walks every target and
	 * returns true on the first one that is an FC port whose address equals the argument exactly,
	 * so "10:00:AA" does not match "10:00:aa".
	 */
	public boolean hasFcPortByWwn(String portWwn) {
		if (StringUtils.isNotEmpty(portWwn)) {
			for (final XtremioTarget target : getTargets()) {
				if (target.isFcPort() && portWwn.equals(target.getPortAddress())) {
					return true;
				}
			}
		}
		return false;
	}
}
