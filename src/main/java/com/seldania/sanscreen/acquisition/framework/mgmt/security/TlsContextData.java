/*
 * Holds the stored fields of a TLS context as public mutable fields, with a creation-time getter
 * and a masked string form.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.security;

import com.google.common.base.MoreObjects;

/**
 * Stored form of a TlsContext. toData writes version 1, and creationTimeMs comes from
 * StrictlyIncreasingClock.
 */
class TlsContextData {

    public int version;
    public long creationTimeMs;
    public String uuid;
    public String rawToken;

    public long getCreationTimeMs() {
        return creationTimeMs;
    }

    @Override
    public String toString() {
        // A set rawToken prints as "****" and an absent one as null, so this string never contains
        // the token.
        return MoreObjects.toStringHelper(this)
            .add("version", version)
            .add("creationTimeMs", creationTimeMs)
            .add("uuid", uuid)
            .add("rawToken", rawToken == null ? null : "****")
            .toString();
    }
}
