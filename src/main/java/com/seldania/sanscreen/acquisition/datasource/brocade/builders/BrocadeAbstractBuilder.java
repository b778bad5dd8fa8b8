/*
 * Base for the Brocade builders. Each subclass keeps the model node it fills in and the shared
 * model builder it runs commands through, and does its work in build().
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.builders;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;

/**
 * Handles the building of a brocade model entities
 */
abstract class BrocadeAbstractBuilder<P> {
    protected final static PrefixLogger logger = PrefixLogger.getLogger(BrocadeAbstractBuilder.class);

    /**
     * This is the model node the subclass adds entities to. Its type is the generic parameter.
     */
    protected final P parent;
    protected final BrocadeModelBuilder builder;

    protected BrocadeAbstractBuilder(BrocadeModelBuilder builder, P parent) {
        this.parent = parent;
        this.builder = builder;
    }

    public abstract void build() throws SchemaException;
}
