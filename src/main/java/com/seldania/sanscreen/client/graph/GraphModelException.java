/*
 * Exception for graph model failures, built with nothing, a cause, a message, or both. It reaches
 * EJB clients unwrapped and makes the container roll back the current transaction.
 */
package com.seldania.sanscreen.client.graph;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class GraphModelException extends NestedStackTraceException
{
	private static final long serialVersionUID = 1L;

	public GraphModelException()
	{
		super();
	}
	public GraphModelException(Throwable cause)
	{
		super(cause);
	}
	public GraphModelException(String str)
	{
		super(str);
	}
	public GraphModelException(String str, Throwable cause)
	{
		super(str, cause);
	}

}
