/*
 * Buffered byte output that keeps a framework-facing name apart from where the bytes go, so
 * getFileName() works the same for real and substitute targets. The file constructor opens a new
 * FileOutputStream on the file, and the protected one lets subclasses wrap any stream.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class DSFileOutputStream extends BufferedOutputStream implements DSFile {

    private final String fileName;
    
    public DSFileOutputStream(String fileName, File file) throws FileNotFoundException {
        super(new FileOutputStream(file));
        this.fileName = fileName;
    }
    
    /**
     * Used by DSNullOutputStream to wrap a discarding stream under the same name handling.
     */
    protected DSFileOutputStream(String fileName, OutputStream out) throws FileNotFoundException {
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
}
