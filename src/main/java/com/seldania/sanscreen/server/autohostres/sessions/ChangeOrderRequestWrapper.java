/*
 * Carries changeOrder's object type and ordered rule ids as one request object; the no-argument
 * constructor lets a deserializer rebuild it.
 */
package com.seldania.sanscreen.server.autohostres.sessions;

import com.seldania.sanscreen.types.ObjectType;

import java.util.List;

class ChangeOrderRequestWrapper {
	ObjectType objectType;
	List<Long> ruleIds;
	
	public ChangeOrderRequestWrapper() {

	}
	
	ChangeOrderRequestWrapper(ObjectType objectType, List<Long> ruleIds) {
		this.objectType = objectType;
		this.ruleIds = ruleIds;
	}
}
