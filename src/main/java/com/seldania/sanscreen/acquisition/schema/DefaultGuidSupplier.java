/*
 * Supplies one fixed string given at construction; Preconditions.checkNotNull rejects a null value
 * at once with NullPointerException.
 */
package com.seldania.sanscreen.acquisition.schema;

import com.google.common.base.Preconditions;

/**
 * default implementation
 */
public class DefaultGuidSupplier extends BaseGuidSupplier {

    private final String guid;

    public DefaultGuidSupplier(String guid) {
    	this.guid = Preconditions.checkNotNull(guid);
    }

    @Override
    public String get() {
        return guid;
    }

}
