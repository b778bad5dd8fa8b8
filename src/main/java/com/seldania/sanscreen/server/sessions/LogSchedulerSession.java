/*
 * Local EJB contract that checks logs for one schedule, given its id.
 */
package com.seldania.sanscreen.server.sessions;

import com.soltevo.oci.platform.common.param.ParamException;

import javax.ejb.Local;

@Local
public interface LogSchedulerSession {

  public void checkLogs(Long scheduleId) throws ParamException;

}
