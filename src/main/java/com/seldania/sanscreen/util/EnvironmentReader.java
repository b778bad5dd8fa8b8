/*
 * Reads values from a bean's JNDI environment by joining the java:comp/env prefix, the bean name
 * and the variable name, so bean orders with variable url looks up java:comp/env/orders/url.
 */
package com.seldania.sanscreen.util;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class EnvironmentReader
{
	private String environmentEntryPoint;
	private Context jndiContext;

	public EnvironmentReader (String beanName)
	{
		environmentEntryPoint = "java:comp/env/" + beanName + '/';
		try
		{
			jndiContext = new InitialContext();
		}
		catch (NamingException e)
		{
			// TODO - handle exception
		}
	}

	public Object readEnvironment (String variableName)
			throws NamingException
	{
		return jndiContext.lookup (environmentEntryPoint + variableName);
	}
}
