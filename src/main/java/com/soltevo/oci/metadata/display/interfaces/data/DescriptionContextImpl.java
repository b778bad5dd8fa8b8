/*
 * Immutable holder that pairs a caller-chosen cache token with a format strategy and returns both
 * unchanged through the context accessors.
 */
package com.soltevo.oci.metadata.display.interfaces.data;

import com.soltevo.oci.metadata.display.interfaces.DescriptionContext;
import com.soltevo.oci.metadata.display.interfaces.FormatStrategy;

import java.io.Serializable;

/**
 * Java serialization of an instance also serializes the strategy, so it succeeds only when the
 * strategy object is itself serializable.
 */
public class DescriptionContextImpl implements DescriptionContext, Serializable {

    private static final long serialVersionUID = 4616417284744980949L;
    private final String cacheToken;
    private final FormatStrategy formatStrategy;

    public DescriptionContextImpl(String cacheToken, FormatStrategy formatStrategy) {
        this.cacheToken = cacheToken;
        this.formatStrategy = formatStrategy;
    }

    @Override
    public String cacheToken() {
        return cacheToken;
    }

    @Override
    public FormatStrategy formatStrategy() {
        return formatStrategy;
    }
}
