/*
 * Models one LUN mapping of a volume: the LUN number and two Long indexes, igIndex and tgIndex.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;

public class XtremioLunMapping extends XtremioBase<XtremioVolume> {

	/**
	 * Starts at -1, and both indexes start as null, so unset values can be told apart from real
	 * ones.
	 */
	@NodeAttribute
	private int lun = -1;
	@NodeAttribute
	private Long igIndex = null;
	@NodeAttribute
	private Long tgIndex = null;

	XtremioLunMapping(XtremioVolume volume) {
		super(XtremioLunMapping.class.getSimpleName(), volume);
	}

	public int getLun() {
		return lun;
	}

	public void setLun(int lun) {
		this.lun = lun;
	}

	public Long getIgIndex() {
		return igIndex;
	}

	public void setIgIndex(Long igIndex) {
		this.igIndex = igIndex;
	}

	public Long getTgIndex() {
		return tgIndex;
	}

	public void setTgIndex(Long tgIndex) {
		this.tgIndex = tgIndex;
	}
}
