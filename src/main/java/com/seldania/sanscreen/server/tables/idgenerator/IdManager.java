package com.seldania.sanscreen.server.tables.idgenerator;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

/**
 * Maps history-object keys to IDs; both lookup and add may throw any checked exception.
 */
public interface IdManager {
	/*
	 * Returns the id for the key.
	 */
	Long getIdForKey(Key<?> key) throws Exception;

	void addIdForKey(Key<?> key, Long id) throws Exception;
	
	void reset();
}
