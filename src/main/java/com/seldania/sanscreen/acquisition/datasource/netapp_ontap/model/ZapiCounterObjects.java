/*
 * Keyed set of ZapiCounterObject nodes owned by a ZapiCounterObjName, with all behaviour inherited
 * from NodeSet1.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiCounterObjects extends NodeSet1<ZapiCounterObject, ZapiCounterObjName, String> {

	ZapiCounterObjects(ZapiCounterObjName parent) {
		super(parent);
	}
}
