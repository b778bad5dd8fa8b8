/*
 * Merge context that also collects origin objects. Each one added is put at the front, so the list
 * runs from the newest addition to the oldest.
 */
package com.seldania.sanscreen.server.merger;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;

import java.util.LinkedList;
import java.util.List;

public class MergeContextWithOriginList<T extends OriginObject> extends MergeContext<T> {
    private LinkedList<T> originObjectList = new LinkedList<>();

    public void addOriginObject(T originObject) {
        originObjectList.addFirst(originObject);
    }

    public List<T> getOriginObjectList() {
        // Returns the live internal list, not a copy.
        return originObjectList;
    }
}
