package com.seldania.sanscreen.server.interfaces.data.validation;

/**
 * Allowed scope for sharing a volume.
 */
public enum ShareVolumeScope {
    /**
     * Each scope is compared with equals and hashed as part of the policy conditions.
     */
    ANY,
    NO,
    APPLICATION
}
