/*
 * Checked exception that carries only a message, so callers must declare or handle search index
 * failures.
 */
package com.soltevo.oci.es;

/**
 * Thrown by the server when its search index fails a call.
 */
public class ElasticsearchException extends Exception {

    private static final long serialVersionUID = 1L;

    public ElasticsearchException(String message) {
        super(message);
    }
}
