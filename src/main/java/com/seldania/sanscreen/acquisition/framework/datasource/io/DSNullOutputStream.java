/*
 * Named output stream that discards every byte through NullOutputStream and reports itself as a
 * dummy.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.io;

import java.io.FileNotFoundException;

import org.apache.commons.io.output.NullOutputStream;

public class DSNullOutputStream extends DSFileOutputStream {

	public DSNullOutputStream(String fileName) throws FileNotFoundException {
		super(fileName, new NullOutputStream());
	}
	
	@Override
	public boolean isDummy() {
		return true;
	}
}
