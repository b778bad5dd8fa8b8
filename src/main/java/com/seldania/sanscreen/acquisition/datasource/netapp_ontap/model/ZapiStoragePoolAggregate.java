/*
 * Models how much of one storage pool one aggregate uses, as a child node of a ZapiCluster. Its
 * annotated attributes are filled through the setters. checkIntegrity requires the pool and
 * aggregate names, and those two names make up the String key that getKey1 returns and toString
 * reuses.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

/**
 * The share of a storage pool that an aggregate uses, keyed by pool and aggregate.
 */
public class ZapiStoragePoolAggregate extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	@NodeAttribute private String storagePool;

	@NodeAttribute private String aggr;

	@NodeAttribute private String node;

	/**
	 * A boxed Long, so it stays null until setUsedCapacity is called.
	 */
	@NodeAttribute private Long usedCapacity;

	ZapiStoragePoolAggregate(ZapiCluster parent) {
		// The node name handed to the parent is the simple class name, ZapiStoragePoolAggregate.
		super(ZapiStoragePoolAggregate.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(storagePool, "storagePool");
		checkDefined(aggr, "aggr");
	}

	@Override
	public String getKey1() {
		// The pool comes first in the key and the aggregate second, so two records for the same
		// pool and aggregate get the same key.
		return getKey(this, storagePool, aggr);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public String getStoragePool() {
		return storagePool;
	}

	public void setStoragePool(String storagePool) {
		this.storagePool = storagePool;
	}

	public String getAggr() {
		return aggr;
	}

	public void setAggr(String aggr) {
		this.aggr = aggr;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public Long getUsedCapacity() {
		return usedCapacity;
	}

	public void setUsedCapacity(Long usedCapacity) {
		this.usedCapacity = usedCapacity;
	}
}
