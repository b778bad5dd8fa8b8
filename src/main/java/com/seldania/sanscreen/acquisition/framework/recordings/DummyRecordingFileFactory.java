/*
 * Hands out DSNullOutputStream and DSNullWriter instances built from the path alone, while the
 * File argument is ignored, so callers get the usual DS stream types without this factory opening
 * the given file.
 */
package com.seldania.sanscreen.acquisition.framework.recordings;

import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileOutputStream;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSNullOutputStream;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSNullWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DummyRecordingFileFactory implements RecordingFileFactory
{
    /**
     * Single shared instance; since the constructor is private, this field is the only way to
     * obtain the factory.
     */
    public static final RecordingFileFactory theInstance = new DummyRecordingFileFactory();

    private DummyRecordingFileFactory()
    {
        // hide constructor
    }

    /**
     * Always true for this factory.
     */
    @Override
    public boolean isDummy()
    {
        return true;
    }

    /**
     * Only absolutePath is passed on; file is not used.
     */
    @Override
    public DSFileOutputStream createDSFileOutputStream( String absolutePath, File file) throws FileNotFoundException
    {
        return new DSNullOutputStream(absolutePath);
    }

    @Override
    public DSFileWriter createDSFileWriter( String absolutePath, File file) throws IOException
    {
    	return new DSNullWriter(absolutePath);
    }

}
