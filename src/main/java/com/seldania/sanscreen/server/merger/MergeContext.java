/*
 * Mutable holder carrying the object being merged and the most recent origin object through a
 * merge. Both fields start null and are filled only through their setters.
 */
package com.seldania.sanscreen.server.merger;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;

/**
 * @param <T>
 *            The class of the {@link #mergeObject}.
 */

public class MergeContext<T extends OriginObject> {

    private T mergeObject;
    private T mostRecentOriginObject;

    public T getMergeObject() {
        return mergeObject;
    }

    public void setMergeObject(T mergeObject) {
        this.mergeObject = mergeObject;
    }

    public T getMostRecentOriginObject() {
        return mostRecentOriginObject;
    }

    public void setMostRecentOriginObject(T mostRecentOriginObject) {
        this.mostRecentOriginObject = mostRecentOriginObject;
    }
}
