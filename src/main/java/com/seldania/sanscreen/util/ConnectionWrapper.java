/*
 * Lazily opens one JDBC connection from a DataSource found by JNDI name, and getConnection returns
 * that same connection until close releases it; a failed lookup surfaces as an SQLException.
 */
package com.seldania.sanscreen.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class ConnectionWrapper {
	Connection connection;
	String source;

	public ConnectionWrapper(String source)
	{
		super();
		this.source = source;
	}
	
	public void close()
	{
		try {
			if(connection!=null)
			{
				connection.close();
				// Clearing the field lets the next getConnection open a fresh connection instead
				// of returning the closed one.
				connection = null;
			}
		} catch (SQLException e) {
			// failure to close is ignored
		}
	}
	
	public Connection getConnection() throws SQLException 
	{
		if(connection!=null)
			return connection;
        try 
        {
        	InitialContext ic = new InitialContext();
            DataSource ds = (DataSource) ic.lookup(source);
            connection = ds.getConnection();
            return connection;
        }
        catch(NamingException ne)
        {
        	throw new SQLException("DB not found "+ne.getMessage());
        }
	}
	
	@Override
	public void finalize() throws Throwable
	{
		if(connection!=null)
			close();
	}
}
