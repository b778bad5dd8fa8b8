package com.seldania.sanscreen.acquisition.buildtools.ant;

/**
 * Exception thrown if there is a problem with an Ant build file.
 */
public class AntBuildFileException extends RuntimeException {
    /**
     * Unchecked, so it passes through methods that declare only IOException.
     */
    public AntBuildFileException(final String message) {
        super(message);
    }


    public AntBuildFileException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
