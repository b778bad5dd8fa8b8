/*
 * Models a data protection group under a brick as four capacity figures in KiB, each a plain long
 * with a getter and setter.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;

public class XtremioDpg extends XtremioBase<XtremioBrick> {

	/**
	 * All four values start at 0, so a figure that was never set cannot be told apart from a real
	 * zero.
	 */
	@NodeAttribute
	private long ssdSizeKib = 0;
	@NodeAttribute
	private long usefulSsdSpaceKib = 0;
	@NodeAttribute
	private long udSsdSpaceKib = 0;
	@NodeAttribute
	private long udSsdSpaceInUseKib = 0;

	XtremioDpg(XtremioBrick parent) {
		super(XtremioDpg.class.getSimpleName(), parent);
	}

	public long getSsdSizeKib() {
		return ssdSizeKib;
	}

	public void setSsdSizeKib(long ssdSizeKib) {
		this.ssdSizeKib = ssdSizeKib;
	}

	public long getUsefulSsdSpaceKib() {
		return usefulSsdSpaceKib;
	}

	public void setUsefulSsdSpaceKib(long usefulSsdSpaceKib) {
		this.usefulSsdSpaceKib = usefulSsdSpaceKib;
	}

	public long getUdSsdSpaceKib() {
		return udSsdSpaceKib;
	}

	public void setUdSsdSpaceKib(long udSsdSpaceKib) {
		this.udSsdSpaceKib = udSsdSpaceKib;
	}

	public long getUdSsdSpaceInUseKib() {
		return udSsdSpaceInUseKib;
	}

	public void setUdSsdSpaceInUseKib(long udSsdSpaceInUseKib) {
		this.udSsdSpaceInUseKib = udSsdSpaceInUseKib;
	}
}
