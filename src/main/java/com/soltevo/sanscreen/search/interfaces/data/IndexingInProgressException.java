/*
 * Search indexer exception that always carries the fixed message "Indexing in progress!".
 */
package com.soltevo.sanscreen.search.interfaces.data;

public class IndexingInProgressException extends SearchIndexerException {
    public IndexingInProgressException() {
        super("Indexing in progress!");
    }

    private static final long serialVersionUID = -1L;
}
