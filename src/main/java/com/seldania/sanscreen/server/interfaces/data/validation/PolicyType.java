/*
 * Lists seven policy kinds: host, path and five global ones.
 */
package com.seldania.sanscreen.server.interfaces.data.validation;

/**
 * <p>Policy type.</p>
 */
public enum PolicyType {
    HOST, PATH, CAPACITY_GLOBAL, STORAGE_GLOBAL, TAPE_GLOBAL, VOLUME_TYPE_GLOBAL, BACKEND_VOLUME_GLOBAL
}
