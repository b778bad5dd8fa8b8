/*
 * Static helpers for server code: JNDI lookups of session beans, and the thread factory for the
 * server's worker threads.
 */
package com.soltevo.oci.platform.common.interfaces.session;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Looks up the server's session beans by their global JNDI names, in the naming context of the
 * application server the server code runs in.
 */
public final class SessionFactory {

    private SessionFactory() {
    }

    /**
     * A NamingException when there is no naming context or no bean under the name.
     */
    public static Object createSession(String jndiName) throws NamingException {
        // Each call builds a fresh InitialContext from the environment's defaults and does not
        // close it.
        return new InitialContext().lookup(jndiName);
    }

    /**
     * The thread factory of the server's own worker threads.
     */
    public static ThreadFactory getSystemThreadFactory() {
        // Returns the JDK default factory, so threads are non-daemon with normal priority.
        return Executors.defaultThreadFactory();
    }
}
