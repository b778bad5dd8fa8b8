/*
 * Remote EJB interface with a single call, executeRules, which returns a boolean; JNDI_NAME is the
 * java:global name used to look the bean up.
 */
package com.soltevo.oci.server.annotation.engine.interfaces.remote;

import javax.ejb.Remote;

@Remote
public interface AnnotationRuleEngineRemote
{
	public static final String JNDI_NAME = "java:global/compose/AnnotationRuleEngineBean!com.soltevo.oci.server.annotation.engine.interfaces.remote.AnnotationRuleEngineRemote";
	boolean executeRules();
}
