/*
 * A checked exception with message, cause, or message-and-cause constructors. The no-argument
 * constructor is private, so other classes must give a message or a cause.
 */
package com.soltevo.oci.serviceassurance.interfaces;

public class ServiceAssuranceException extends Exception
{
	private static final long serialVersionUID = 7715796011224210405L;

	public ServiceAssuranceException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ServiceAssuranceException(Throwable cause)
	{
		super(cause);
	}

	public ServiceAssuranceException(String message)
	{
		super(message);
	}

	private ServiceAssuranceException()
	{
		super();
	}
}
