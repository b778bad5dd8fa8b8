package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.google.common.base.Preconditions;

/**
 * Natural Key for GUID
 */
public final class GuidKey {
    public static final int MIN_VERSION = 1;
    public static final String ATTRIBUTE_NAME_PREFIX = "GuidKey";
    public static final char ID_SEPARATOR = ':';

    private final String guid;
    private final int version;

    public GuidKey(final String guid, final int version) {
        // The version is checked before the guid, so version 0 throws IllegalArgumentException
        // even when guid is also null. A null guid with a valid version throws
        // NullPointerException.
        Preconditions.checkArgument(version >= MIN_VERSION, "Invalid version: %s", version);
        this.guid = Preconditions.checkNotNull(guid);
        this.version = version;
    }

    public String getGuid() {
        return this.guid;
    }

    public int getVersion() {
        return this.version;
    }

    public boolean isMinVersion() {
        return this.version == MIN_VERSION;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GuidKey)) {
            return false;
        }
        final GuidKey key = (GuidKey) other;
        return this.version == key.version && this.guid.equals(key.guid);
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the version itself, so guid "g" at version 2 hashes to
        // "g".hashCode() + 62.
        return this.guid.hashCode() + 31 * Integer.hashCode(this.version);
    }

    @Override
    public String toString() {
        // Example: guid "g" with version 2 prints "[v2]:g".
        return '[' + "v" + this.version + ']' + ID_SEPARATOR + this.guid;
    }
}
