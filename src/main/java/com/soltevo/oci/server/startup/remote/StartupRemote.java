/*
 * Declares remote EJB operations for clearing data, indexes, changes, annotation data and caches,
 * creating default global policies, restarting, editing system preference nodes, toggling jobs,
 * collect and starting the event bus. Clients look these up under JNDI_NAME. Only collect returns
 * a result, and it returns it as a Future.
 */
package com.soltevo.oci.server.startup.remote;

import com.soltevo.oci.platform.common.InternalServerException;
import com.soltevo.oci.platform.common.table.TableException;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import java.util.Map;
import java.util.concurrent.Future;
import java.util.prefs.BackingStoreException;

import javax.ejb.Remote;

@Remote
public interface StartupRemote
{
  /**
   * Follows the same java:global pattern as the notification interface: the bean name, then "!"
   * and the fully qualified interface name.
   */
  public static final String JNDI_NAME = "java:global/compose/StartupBean" + "!com.soltevo.oci.server.startup.remote.StartupRemote";

  void clearSanData() throws InternalServerException;

  void clearAllData() throws InternalServerException;

  void clearAllIndexes() throws Exception;

  void clearChanges() throws TableException;

  void createDefaultGlobalPolicies() throws ServerInterfaceException;

  void simulatorDelayTransactionContext() throws ServerInterfaceException;

  void clearWSAnnotationData() throws TableException;

  void clearAllCaches() throws TableException;

  void restartServer();

  void restartAcq();

  /**
   * BackingStoreException is the java.util.prefs failure raised when the preference store cannot
   * be reached or changed.
   */
  void deleteSystemPrefNode(String nodeName) throws BackingStoreException;

  void setSystemPrefNode(String nodeName, Map<String, String> keyValMap);

  void jobs(boolean enable);

  /**
   * The caller receives a Future and can block on get() for the Boolean result.
   */
  Future<Boolean> collect();

  void startEventBus();
}
