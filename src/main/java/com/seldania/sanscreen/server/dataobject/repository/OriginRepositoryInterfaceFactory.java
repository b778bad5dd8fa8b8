package com.seldania.sanscreen.server.dataobject.repository;

import java.sql.Connection;

import javax.ejb.Local;

/**
 * This factory creates the OriginRepositoryInterface while encapsulating 
 * all the logic required for the creation of an underlying data store.
 */
@Local
public interface OriginRepositoryInterfaceFactory
{
	/**
	 * Returns an instance of the origin repository interface based on
	 * the database connection passed in through its arguments
     * @param connection the connection to be used for all operations on this repository
	 */
	public OriginRepositoryInterface getOriginRepositoryInterface(Connection connection);

}
