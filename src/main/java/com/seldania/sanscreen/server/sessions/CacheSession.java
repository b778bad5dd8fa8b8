/*
 * Remote EJB contract for adding string cache entries with a timeout and for removing them by key,
 * looked up by JNDI_NAME.
 */
package com.seldania.sanscreen.server.sessions;

import javax.ejb.Remote;

@Remote
public interface CacheSession {
  public static final String JNDI_NAME =
      "java:global/compose/CacheSessionEJB!com.seldania.sanscreen.server.sessions.CacheSession";

  public void remove(String key) throws Exception;
  public void add(String key, String value, Integer timeout) throws Exception;
}
