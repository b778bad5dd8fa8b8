/*
 * Remote EJB contract for summary data: dashboard info, code, build, patch, database and service
 * pack versions, site name, current time and latest version details. Clients look it up by
 * JNDI_NAME.
 */
package com.seldania.sanscreen.server.sessions;

import com.seldania.sanscreen.server.dataobject.DashboardInfo;
import com.seldania.sanscreen.server.interfaces.annotations.InvalidatedBy;
import com.seldania.sanscreen.server.interfaces.data.update.UpdateType;
import com.seldania.sanscreen.server.servicepack.ServicePackStatus;

import java.util.Map;

import javax.ejb.Remote;

@Remote
public interface SummarySession {
  public static final String JNDI_NAME =
      "java:global/compose/SummarySessionEJB!com.seldania.sanscreen.server.sessions.SummarySession";

  /**
   * Only getDashboardInfo carries InvalidatedBy, which ties it to four update types.
   */
  @InvalidatedBy({ UpdateType.GLOBAL_HISTORY, UpdateType.DATA_SOURCES, UpdateType.DATA_SOURCE_AUDIT,
      UpdateType.MIDNIGHT_TIME })
  public DashboardInfo getDashboardInfo(boolean checkPermission)
      throws SummaryException;

  public String getCodeVersion() throws SummaryException;

  public String getCodeBuildNumber() throws SummaryException;

  public String getServerPatchVersion() throws SummaryException;

  public String getSiteName() throws SummaryException;
    
  public String getDatabaseVersion() throws SummaryException;

  public String getServicePackVersion() throws SummaryException;
  
  /**
   * This is the only method here that declares no SummaryException.
   */
  public long getCurrentTime();
  
  public ServicePackStatus getServicePackStatus(boolean updateServicePackHistory) throws SummaryException;

  public Map<String, String> getLatestVersion() throws SummaryException;
}
