/*
 * Local EJB view of UpdateTaskExecutor that adds only a JNDI name for lookup; it inherits every
 * method.
 */
package com.seldania.sanscreen.server.sessions;

import com.seldania.sanscreen.server.UpdateTaskExecutor;

import javax.ejb.Local;

@Local
public interface UpdateTaskExecuteSession extends UpdateTaskExecutor {
  public static final String JNDI_NAME =
      "java:global/compose/UpdateTaskExecuteSessionEJB!com.seldania.sanscreen.server.sessions.UpdateTaskExecuteSession";
}
