/*
 * Re-exports two shared Long constants under a server-side class. Each field holds the same object
 * CommonConstant holds, read when this class loads.
 */
package com.soltevo.oci.platform.common;

import com.soltevo.oci.common.CommonConstant;

/**
 * The server-side names of the shared constants of CommonConstant.
 */
public final class ServerConstant {

    public static final Long LONG_NULL_ID = CommonConstant.LONG_NULL_ID;

    public static final Long MERGE_ORIGINATOR = CommonConstant.MERGE_ORIGINATOR;

    private ServerConstant() {
    }
}
