/*
 * Buffered UTF-8 text output tied to a framework-facing name, with writeln adding a "\n" line
 * ending; the protected constructor lets subclasses supply their own Writer.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class DSFileWriter extends BufferedWriter implements DSFile {

	private final String fileName;

	public DSFileWriter(String fileName, File file) throws IOException {
		// FileOutputStream(file) truncates an existing file; the buffer holds 512 * 1024 = 524,288
		// chars.
		super(new OutputStreamWriter(new FileOutputStream(file), "utf-8"), 512 * 1024);
		this.fileName = fileName;
	}

	protected DSFileWriter(String fileName, Writer out) throws IOException {
		super(out);
		this.fileName = fileName;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public boolean isDummy() {
		return false;
	}

	/**
	 * Writes string followed by new line.
	 * @param str The string
	 * @throws java.io.IOException If an I/O error occurs
	 * @see java.io.BufferedWriter#write(String)
	 */
	public void writeln(String str ) throws IOException {
        // Dummy writers such as DSNullWriter skip both writes; holding lock keeps the text and its
        // newline together when threads share the writer.
        if (!this.isDummy()) {
            synchronized (lock) {
				super.write(str );
				super.write("\n");
            }
        }
	}

	@Override
	public String toString() {
		return fileName;
	}
}
