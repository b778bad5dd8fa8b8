/*
 * Named writer that drops all text into a NullWriter and reports itself as a dummy, so writeln
 * writes nothing.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.io;

import java.io.IOException;

import org.apache.commons.io.output.NullWriter;

public class DSNullWriter extends DSFileWriter {

	public DSNullWriter(String fileName) throws IOException {
		super(fileName, new NullWriter());
	}
	
	@Override
	public boolean isDummy() {
		return true;
	}
}
