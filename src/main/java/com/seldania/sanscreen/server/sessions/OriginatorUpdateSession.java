/*
 * Remote EJB contract for originator updates. It computes, fetches and removes working-set changes
 * against a Schema, validates an originator URL, runs the server, resets caches and retires
 * expired originators. validate alone throws XMLException, and every other call reports failure as
 * UpdateTaskException. Clients look it up by JNDI_NAME.
 */
package com.seldania.sanscreen.server.sessions;

import com.seldania.sanscreen.server.UpdateTaskException;
import com.seldania.sanscreen.server.originatorupdate.OriginatorWorkingSetChanges;
import com.seldania.sanscreen.util.Schema;
import com.seldania.sanscreen.util.xml.XMLException;

import javax.ejb.Remote;

@Remote
public interface OriginatorUpdateSession {
  public static final String JNDI_NAME =
      "java:global/compose/OdataBean!com.seldania.sanscreen.server.sessions.OriginatorUpdateSession";

  public OriginatorWorkingSetChanges diff(String originatorType, String originatorUrl,
      Schema schema) throws UpdateTaskException;

  public OriginatorWorkingSetChanges removeOriginUpdate(Long originUpdateId)
      throws UpdateTaskException;

  public void validate(String originatorUrl, Schema schema) throws XMLException;

  public OriginatorWorkingSetChanges getUpdate(String originatorType, Schema schema)
      throws UpdateTaskException;

  public boolean runServer() throws UpdateTaskException;

  /**
   * clears all cache. 
   * clears data sources cache, server cache(for dashboard info)
   * clear query engine cache, triggers update to all clients
   */
  public void resetAllCache() throws UpdateTaskException;

  public void retireExpiredOriginators() throws UpdateTaskException;
}
