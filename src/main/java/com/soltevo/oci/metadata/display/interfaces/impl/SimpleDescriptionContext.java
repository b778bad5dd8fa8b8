/*
 * Single-instance context that always reports the global cache token and a plain-text strategy, so
 * descriptions built with it come back unformatted.
 */
package com.soltevo.oci.metadata.display.interfaces.impl;

import com.soltevo.oci.metadata.display.interfaces.DescriptionContext;
import com.soltevo.oci.metadata.display.interfaces.FormatStrategy;
import com.soltevo.oci.metadata.display.interfaces.strategies.PlainTextFormatStrategy;

public enum SimpleDescriptionContext implements DescriptionContext {

    INSTANCE
    ;

    /**
     * One strategy object is shared by every use of the context.
     */
    private static final FormatStrategy FORMAT_STRATEGY = new PlainTextFormatStrategy();

    @Override
    public String cacheToken() {
        return GLOBAL_CACHE_TOKEN;
    }

    @Override
    public FormatStrategy formatStrategy() {
        return FORMAT_STRATEGY;
    }
}
