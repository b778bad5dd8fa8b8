/*
 * Keeps one selector per DataObject class: registerSelector stores each one once, getSelector
 * returns it, and both fail an assertion on a null class.
 */
package com.seldania.sanscreen.server.interfaces.impl.util;

import com.soltevo.oci.platform.common.util.Assert;
import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.util.HashMap;
import java.util.Map;

public class AbstractSelectorRegistry<T> {
	
	private Map<Class<? extends DataObject>, SelectorByDataObject<T>> selectors = new HashMap<>();
	
	public void registerSelector(Class<? extends DataObject> doClass, SelectorByDataObject<T> selector) {
		Assert.isLegal(doClass != null, "doClass is null");
		Assert.isLegal(selector != null, "selector is null");
		// A second registration for the same class fails here instead of replacing the first
		// selector.
		Assert.isLegal(!selectors.containsKey(doClass));
		selectors.put(doClass, selector);
	}
	
	public SelectorByDataObject<T> getSelector(Class<? extends DataObject> doClass) {
		Assert.isLegal(doClass != null, "doClass is null");
		// Keys match by exact class, so a subclass needs its own registration.
		Assert.isLegal(selectors.containsKey(doClass), "selectors was not implemented for Class " + doClass);
		return selectors.get(doClass);
	}

}
