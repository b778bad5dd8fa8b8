/*
 * Bundles a context, a DataObject class, a set of ids and a deferred-filter flag into one request
 * object; the fields are package-private and have no getters.
 */
package com.seldania.sanscreen.server.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.util.Set;

class GetViolationsByDataObjectsRequestWrapper {
	Context context;
	Class<? extends DataObject> doClass;
	Set<Long> ids;
	boolean filterOutDeferred;

	/**
	 * The empty constructor leaves every field at its default: null references and false.
	 */
	public GetViolationsByDataObjectsRequestWrapper() { }
	
	public GetViolationsByDataObjectsRequestWrapper(Context context, Class<? extends DataObject> doClass, Set<Long> ids, boolean filterOutDeferred) {
		this.context = context;
		this.doClass = doClass;
		this.ids = ids;
		this.filterOutDeferred = filterOutDeferred;
	}
}
