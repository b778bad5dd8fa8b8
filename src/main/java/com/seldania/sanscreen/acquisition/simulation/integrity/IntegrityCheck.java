/*
 * Contract for validating a parsed root of type R, signaling the first violation found with
 * IntegrityException.
 */
package com.seldania.sanscreen.acquisition.simulation.integrity;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema.Root;

public interface IntegrityCheck<R extends Root> {
	public void checkIntegrity(final R root) throws IntegrityException;
}
