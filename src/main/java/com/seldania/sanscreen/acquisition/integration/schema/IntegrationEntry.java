/*
 * Contract for payload entries: each one can be adjusted, checked for integrity, and streamed as
 * JSON.
 */
package com.seldania.sanscreen.acquisition.integration.schema;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;

import org.json.simple.JSONStreamAware;

public interface IntegrationEntry extends JSONStreamAware {

    public void adjust();

    public void checkIntegrity() throws IntegrityException;
}
