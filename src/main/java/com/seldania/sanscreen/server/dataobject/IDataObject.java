package com.seldania.sanscreen.server.dataobject;

/**
 * Interface Exposing common data
 * for all data objects
 */
public interface IDataObject {

	/**
     * Returns the id of the object.
     */
	public Long getId();
}
