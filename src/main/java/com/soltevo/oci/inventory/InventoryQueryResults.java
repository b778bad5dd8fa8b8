/*
 * Serializable page of query results. size holds the total number of matches, which can exceed the
 * entries in result when only one page is kept, and getResult returns a read-only view of the
 * stored list.
 */
package com.soltevo.oci.inventory;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public class InventoryQueryResults<T> implements Serializable {

    /**
     * Shared raw-typed empty instance; emptyResult casts it to any element type, which the
     * class-level unchecked suppression permits.
     */
    public static final InventoryQueryResults EMPTY_RESULT = new InventoryQueryResults(0L, Collections.emptyList());
    private long size;
    private List<T> result;

    private InventoryQueryResults() {
    }

    public InventoryQueryResults(long size, List<T> result) {
        this.size = size;
        this.result = result;
    }

    public long getSize() {
        return size;
    }

    public List<T> getResult() {
        return Collections.unmodifiableList(result);
    }

    public static <T> InventoryQueryResults<T> emptyResult() {
        return (InventoryQueryResults<T>) EMPTY_RESULT;
    }
}
