/*
 * Unchecked exception thrown when a library or module setup is invalid, for example a missing or
 * duplicate JAR.
 */
package com.seldania.sanscreen.acquisition.buildtools.idea;

public class IdeaConfigException extends RuntimeException {
    public IdeaConfigException(String message) {
        super(message);
    }

    public IdeaConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
