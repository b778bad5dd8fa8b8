/*
 * One-method contract for a step that completes collected odata and may fail with SchemaException.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

/**
 * Completes the collected odata.
 */
public interface OdataFinalizer
{
    public void finalizeOdata() throws SchemaException;
}
