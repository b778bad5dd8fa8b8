package com.seldania.sanscreen.server.sessions;

import com.seldania.sanscreen.query.QueryException;
import com.seldania.sanscreen.server.dataobject.Context;
import com.seldania.sanscreen.server.dataobject.Response;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvServer;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvVirtualMachine;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.server.dataobject.historyobject.path.LogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;
import com.seldania.sanscreen.server.dr.data.DRData;
import com.seldania.sanscreen.server.hostvirtualization.data.HvData;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.validation.ValidationData;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

/**
 * Remote interface: arguments and results are passed by value, so their types must be
 * serializable.
 */
@Remote
public interface ServerQuerySession {

  /**
   * Global JNDI lookup name; renaming the bean or the interface means updating it.
   */
  public static final String JNDI_NAME =
      "java:global/compose/ServerQuerySessionEJB!com.seldania.sanscreen.server.sessions.ServerQuerySession";

  /**
   * Runs a named query at a point in time; any failure surfaces as QueryException.
   */
  public Response query(String queryName, Date timestamp,
                        Context context, Map<String, String> parameters)
      throws QueryException;

  /**
   * Get a logical path.
   * 
   * @param sourceId identifies a server
   * @param targetId identifies a storage entity (volume)
   * @return null if there is no path
   * @throws QueryException if source id is invalid (0 entities with such id exists)
   */
  public LogicalPath getPath(long sourceId, long targetId) throws QueryException;

  /**
   * Return the approve object with id approveId and nearest timestamp matching the path with
   * pathId.
   * 
   * @param pathId is path id of the approve to fetch
   * @param approveId is the internal identification of the approve to fetch
   * @return null if there is no such approve
   * @throws QueryException if path id is invalid (0 path with such id exists)
   * @throws QueryException if approve id is invalid (0 approve with such id exists that matches the
   *           path)
   */
  public Approve getApprove(long pathId, long approveId) throws QueryException;

  /**
   * Return the violation object with <em>violationId</em> and nearest timestamp matching the path
   * with <em>pathId</em>.
   * 
   * @param pathId is path id of the violation to fetch
   * @param violationId is the internal identification of the violation to fetch
   * @return null if there is no such violation
   * @throws QueryException if path id is invalid (0 path with such id exists)
   * @throws QueryException if violation id is invalid (0 violation with such id exists that matches
   *           the path)
   */
  public Violation getViolation(Long pathId, long violationId) throws QueryException;

  /**
   * Get Violations matching the searchParams (parameters == null or empty means no filtering for
   * that parameter) at time <em>ts</em>.
   * 
   * @param ts is "now" for the getViolations set
   * @return the list of Violation objects; empty set when nothing is found
   */
  public Set<Violation> getViolations(Long pathId, Long originatorId, Long userId, long ts)
      throws QueryException;

  public boolean isPhysicalChange(long originatorId, long approveId) throws QueryException;

  /**
   * Each of these four methods fetches a whole data set as of the given timestamp.
   */
  public Inventory getInventory(long timestamp) throws QueryException;

  public ValidationData getValidationData(long timestamp) throws QueryException;

  public HvData getHvData(long timestamp) throws QueryException;

  public DRData getDRData(long timestamp) throws QueryException;

  /**
   * Unlike the other queries, this one declares no checked exception.
   */
  public List<String> getQueryNames();

  /**
   * Returns map host and hvserver hosted on host
   *
   * @param hostIds list of host ids
   * @param time system history time
   * @return map from host to hvserver if exists it else null
   * @throws QueryException if any error occurs
   */
  public Map<Long, HvServer> getHvServersByHostIds(Collection<Long> hostIds, long time)
      throws QueryException;

  /**
   * Returns map host and hvVirtualMachines hosted on host
   *
   * @param hostIds list of host ids
   * @param time system history time
   * @return map from host to hvvirtualMachines if exists it else null
   * @throws QueryException if any error occurs
   */
  public Map<Long, Set<HvVirtualMachine>> getHvVirtualMachinesByHostIds(Collection<Long> hostIds,
      long time) throws QueryException;

  /**
   * Three levels: host id, then each virtual machine on that host, then that machine's volumes.
   */
  public Map<Long, Map<HvVirtualMachine, Set<Volume>>> getVirtualMachineVolumesByHostIds(
      Collection<Long> hostIds, long time) throws QueryException;

}
