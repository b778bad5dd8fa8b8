/*
 * Gives empty defaults for the Root methods listed here, so a unit-test type can implement Root
 * without writing any of them.
 */
package com.seldania.sanscreen.acquisition.common;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema.Info;
import com.seldania.sanscreen.acquisition.schema.Originator;
import com.seldania.sanscreen.acquisition.schema.OriginatorType;
import com.seldania.sanscreen.acquisition.schema.Root;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

/**
 * Empty root interface for unit tests
 *
 */
public interface UnitTestRoot extends Root {
	default String getKeyString() { return ""; }
	@Override
	default Info getInfo() {return null;}
	@Override
	default OriginatorType getOriginatorType() {return null;}
	@Override
	default Originator getOriginator() {return null;}
	@Override
	default String getOriginatorKey() {return null;}
	@Override
	default void setOriginatorKey(String key) {}
	/**
	 * Writes nothing to the writer.
	 */
	@Override
	default void marshall(Writer writer) throws IOException, SchemaException {}
	/**
	 * Never throws, so every implementing test object passes the integrity check.
	 */
	@Override
	default void checkIntegrity() throws IntegrityException {}
}
