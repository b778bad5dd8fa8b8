/*
 * Remote EJB contract that forces acquisition or a crawl for a batch of data sources given by id.
 * Either call may fail with an acquisition-unit or data-source exception. Clients look it up by
 * JNDI_NAME.
 */
package com.seldania.sanscreen.server.sessions;

import com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException;
import com.seldania.sanscreen.acquisition.sessions.DataSourceException;

import javax.ejb.Remote;

@Remote
public interface ForceAcqSession {
  public static final String JNDI_NAME =
      "java:global/compose/ForceAcqEJB!com.seldania.sanscreen.server.sessions.ForceAcqSession";

  public void forceAcquisition(long[] dataSourceIds)
      throws AcquisitionUnitException, DataSourceException;
  
  public void forceCrawl(long[] dataSourceIds)
      throws AcquisitionUnitException, DataSourceException; 
}
