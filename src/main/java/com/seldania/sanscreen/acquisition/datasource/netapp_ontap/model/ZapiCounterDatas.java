/*
 * Set of ZapiCounterData values for one ZapiPerfObjectInstance, adding a lookup by counter name
 * and access to the parent's timestamp.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

import java.io.Serializable;

public class ZapiCounterDatas extends NodeSet1<ZapiCounterData, ZapiPerfObjectInstance, String> implements Serializable {

	private static final long serialVersionUID = -6128431284343175762L;


	ZapiCounterDatas(ZapiPerfObjectInstance parent) {
		super(parent);
	}

	public Long getTimestamp() {
		return getParent().getTimestamp();
	}

	/**
	 * Returns "" when no entry has that name, but when an entry is found and its value is null,
	 * the result is null.
	 */
	public String getValueOrEmpty(String counterName) {
		ZapiCounterData counterData = get(counterName);
		return counterData == null ? "" : counterData.getValue();
	}
}
