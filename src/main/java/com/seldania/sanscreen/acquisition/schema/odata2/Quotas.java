package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * A collection of quota objects. Quotas are unique, by their Quota.QuotaKey.
 */
public class Quotas extends NodeMap<Storage, Quota.QuotaKey, Quota> {
	/**
	 * Construct a quota list for the given storage.
	 * @param parent Parent of this quota list.
	 */
	Quotas(Storage parent) {
		// Quotas are unique by QuotaKey, either the supplied guid or the composite of storage,
		// type, volume, qtree and target.
		super(parent);
	}
}
