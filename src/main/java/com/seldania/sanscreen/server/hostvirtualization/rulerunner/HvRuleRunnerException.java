/*
 * Checked exception for rule-runner failures, built from a message alone or a message with its
 * cause.
 */
package com.seldania.sanscreen.server.hostvirtualization.rulerunner;

import javax.ejb.ApplicationException;

/**
 * As an EJB application exception it reaches the client unwrapped, and rollback true makes the
 * container mark the current transaction for rollback.
 */
@ApplicationException( rollback = true )
public class HvRuleRunnerException
		extends Exception
{
	
	private static final long serialVersionUID = 1L;
	
	public HvRuleRunnerException( String aMessage, Throwable cause )
	{
		super( aMessage, cause );
	}
	
	public HvRuleRunnerException( String aMessage )
	{
		super( aMessage );
	}
	
}
