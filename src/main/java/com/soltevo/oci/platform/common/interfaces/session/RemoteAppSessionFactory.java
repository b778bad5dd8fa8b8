/*
 * Enum singleton that passes JNDI lookups straight to SessionFactory.createSession, so it throws
 * the same NamingException.
 */
package com.soltevo.oci.platform.common.interfaces.session;

import javax.naming.NamingException;

/**
 * Looks up the session beans of another application of the server by their global JNDI names.
 */
public enum RemoteAppSessionFactory {
    INSTANCE;

    public Object lookup(String jndiName) throws NamingException {
        return SessionFactory.createSession(jndiName);
    }
}
