/*
 * Holder, never instantiated, of two Long sentinels that are both -1, and of a helper that tests
 * ids against the first.
 */
package com.soltevo.oci.common;

/**
 * Constants shared by the server and its clients.
 */
public final class CommonConstant {

    /**
     * The id of no object: an id not set, a link to nothing.
     */
    public static final Long LONG_NULL_ID = -1L;

    /**
     * The originator id of merged objects, the view the server builds from all originators.
     */
    public static final Long MERGE_ORIGINATOR = -1L;

    private CommonConstant() {
    }

    /**
     * True for an id that is set: neither null nor LONG_NULL_ID.
     */
    public static boolean notNullId(Long id) {
        // Compares by value, so any Long of -1 counts as unset, while 0 and other negative ids
        // count as set.
        return id != null && !LONG_NULL_ID.equals(id);
    }
}
