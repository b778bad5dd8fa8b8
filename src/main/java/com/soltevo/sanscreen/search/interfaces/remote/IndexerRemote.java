package com.soltevo.sanscreen.search.interfaces.remote;

import com.soltevo.sanscreen.search.interfaces.data.SearchIndexerException;

import javax.ejb.Remote;

/**
 * IndexerRemote This is the remote interface for the Indexer EJB.
 */
@Remote
public interface IndexerRemote {
    /**
     * java:global lookup name, which must change with the bean or interface name. Callers of
     * indexQuery should read false as "already running"; that case is not reported through
     * SearchIndexerException.
     */
    String JNDI_NAME = "java:global/compose/IndexerBean!com.soltevo.sanscreen.search.interfaces.remote.IndexerRemote";

    /**
     * Enable indexing of all entityTypes that are being changed by current executing
     * session
     */
    void enableEventBusForwarding();

    /**
     * Processes the ES index queue synchronously.
     *
     * returns true if the queue was actually processed. If the queue was already being processed, this method will return false.
     */
    boolean indexQuery() throws SearchIndexerException;
}
