/*
 * Pairs a file and its name with a counter that callers raise and lower, each call returning the
 * new count.
 */
package com.seldania.sanscreen.acquisition.framework.recordings;

import java.io.File;

public class FoundationReference
{
    private final String originalFileName;
    private final File file;
    private int refCount;

    public FoundationReference(String originalFileName, File file, int refCount)
    {
        this.originalFileName = originalFileName;
        this.file = file;
        this.refCount = refCount;
    }

    /**
     * Pre-increment, so a count of 2 returns 3.
     */
    public int reference()
    {
        return ++refCount;
    }

    /**
     * Pre-decrement, so a count of 1 returns 0.
     */
    public int dereference()
    {
        return --refCount;
    }

    public File getFile()
    {
        return file;
    }

    public String getOriginalFileName()
    {
        return originalFileName;
    }

}
