package com.seldania.sanscreen.server.originatorupdate;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;

/**
 * Subclasses supply a performance id per object and may narrow which objects are included.
 */
public abstract class PerformanceIdHandler<T extends OriginObject> {
    /**
     * This checks whether the object is included in the dynamic attributes being kept by this origin.
     *
     * @param object The object to check
     * @return true if the item should be included.
     */
	public boolean include(T object) {
		// By default every object is kept; override to filter.
		return true;
	}

    /**
     * This should return a performance Id for the object.
     *
     * @param object The object
     * @return The performance Id.
     */
	abstract public PerformanceId getId(T object);
}
