/*
 * Describes one CIFS share on a ZapiCluster by vserver, share name, path and an optional comment.
 * checkIntegrity checks vServer, share and path, and getKey1 joins the same three in that order,
 * so a share name reused with a different path gets its own key. comment is neither checked nor
 * part of the key, and toString returns the key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiCifsShare extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	@NodeAttribute
	private String vServer;
	@NodeAttribute
	private String share;
	@NodeAttribute
	private String path;
	@NodeAttribute
	private String comment;

	ZapiCifsShare(ZapiCluster parent) {
		super(ZapiCifsShare.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(vServer, "vServer");
		checkDefined(share, "share");
		checkDefined(path, "path");
	}

	@Override
	public String getKey1() {
		return getKey(this, vServer, share, path);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	/**
	 * These accessors are named VServerName but read and write the vServer field that the key and
	 * integrity check use.
	 */
	public String getVServerName() {
		return vServer;
	}

	public void setVServerName(String vServerName) {
		this.vServer = vServerName;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
