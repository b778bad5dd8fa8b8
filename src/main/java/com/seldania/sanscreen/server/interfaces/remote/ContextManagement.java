package com.seldania.sanscreen.server.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.data.Context;

import java.util.Date;

import javax.ejb.Remote;

/**
 * Interface for retrieving contexts.
 * 
 */
@Remote
public interface ContextManagement {
  /**
   * JNDI name for ContextManagement.
   */
  public static final String JNDI_NAME =
      "java:global/compose/ContextManagementBean!com.seldania.sanscreen.server.interfaces.remote.ContextManagement";

  /**
   * Get the Context for a task.
   * 
   * @param id id of the task
   * @param type context type
   * @return context for the task
   */
  public Context getTaskContext(long id, int type);

  /**
   * Get the Current Context.
   * 
   * @return current context
   */
  public Context getCurrentContext();

  /**
   * Get the Context for a time.
   * 
   * @param timestamp time stamp
   * @return Context for the time
   */
  public Context getTimeContext(Date timestamp);

}
