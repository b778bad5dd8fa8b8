/*
 * Checked exception for workbench operations; the ApplicationException annotation makes the EJB
 * container roll back the current transaction when it is thrown.
 */
package com.seldania.sanscreen.workbench;

import javax.ejb.ApplicationException;

@ApplicationException(rollback=true)
public class WBException extends Exception
{

	private static final long	serialVersionUID	= 1L;

	public WBException(String message)
	{
		super(message);
	}
	public WBException(String message, Throwable th)
	{
		super(message, th);
	}
}
