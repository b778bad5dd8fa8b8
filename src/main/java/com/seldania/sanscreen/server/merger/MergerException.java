/*
 * Checked merger failure; as an EJB application exception it reaches callers unwrapped and marks
 * the transaction for rollback.
 */
package com.seldania.sanscreen.server.merger;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class MergerException extends Exception 
{
	private static final long serialVersionUID = 1L;
	
	public MergerException(String message, Throwable cause) 
	{
		super(message, cause);
	}
	
	public MergerException(String string)
	{
		super(string);
	}
}
