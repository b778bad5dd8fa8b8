/*
 * Indexing error subtype of SearchInterfaceException; the private no-argument constructor means
 * callers must supply a message.
 */
package com.soltevo.sanscreen.search.interfaces.data;

public class SearchIndexerException extends SearchInterfaceException{
	
	private static final long serialVersionUID = -1L;

	public SearchIndexerException(String message) {
		super(message);
	}

	public SearchIndexerException(String message, Throwable ex) {
		super(message, ex);
	}
	
	private SearchIndexerException() {
		super();
	}
}
