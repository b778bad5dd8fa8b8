/*
 * Models one storage efficiency policy as a child of a ZapiCluster, filled in through setters.
 * checkIntegrity requires vServer and sisPolicy, which form the key that getKey1 builds and
 * toString returns.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

/**
 * A storage efficiency (SIS) policy, keyed by vserver and policy name.
 */
public class ZapiSisPolicy extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	@NodeAttribute private String vServer;

	@NodeAttribute private String sisPolicy;

	/**
	 * Boxed Boolean, so null means the enabled flag was not reported, which is distinct from
	 * false.
	 */
	@NodeAttribute private Boolean enabled;

	@NodeAttribute private String comment;

	/**
	 * duration, schedule and qosPolicy are stored as plain strings and are not part of the key.
	 */
	@NodeAttribute private String duration;

	@NodeAttribute private String schedule;

	@NodeAttribute private String qosPolicy;

	ZapiSisPolicy(ZapiCluster parent) {
		super(ZapiSisPolicy.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(vServer, "vServer");
		checkDefined(sisPolicy, "sisPolicy");
	}

	@Override
	public String getKey1() {
		// Policy names are scoped by vserver here, so the same policy name on two vservers gives
		// two entries.
		return getKey(this, vServer, sisPolicy);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public void setVServer(String vServer) {
		this.vServer = vServer;
	}

	public void setSisPolicy(String sisPolicy) {
		this.sisPolicy = sisPolicy;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public void setQosPolicy(String qosPolicy) {
		this.qosPolicy = qosPolicy;
	}
}
