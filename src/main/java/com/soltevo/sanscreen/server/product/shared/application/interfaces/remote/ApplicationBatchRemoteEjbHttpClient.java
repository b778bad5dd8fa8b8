/*
 * Sends batches of application definitions and application relationships to a remote service over
 * HTTP. Each call builds an RmiHttpClient with the facade's server URL, tenant, a path under the
 * shared prefix, the batch as the request body and the stored JWT, with the read timeout raised to
 * Utils.MODE_B_TIMEOUT_SECONDS.
 */
package com.soltevo.sanscreen.server.product.shared.application.interfaces.remote;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.soltevo.sanscreen.server.common.sbUtils.Utils;
import com.soltevo.sanscreen.server.product.shared.application.interfaces.data.ApplicationSetData;
import com.soltevo.sanscreen.server.product.shared.application.interfaces.data.ApplicationToObjectRelationship;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

public class ApplicationBatchRemoteEjbHttpClient extends RmiHttpFacade {

  private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ApplicationBatchRemote";
  
  /**
   * Null until setUserJWT is called; each request sends the current value.
   */
  private String jwtAuthData;

  public ApplicationBatchRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
    super(serverRemoteUrl, tenantId);
  }

  public ApplicationBatchRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
    this.jwtAuthData = jwtAuthData;
    return this;
  }

  public void setApplications(ApplicationSetData[] applications) throws ServerInterfaceException {
    // Try-with-resources closes the client after execute, whether it returns or throws.
    try (RmiHttpClient<?> rmiHttpClient = RmiHttpClient.builder()
        .serverBaseURL(getServerBaseURL())
        .tenantId(getTenantId())
        .path(EJB_URL_PREFIX + "/setApplications")
        .requestObject(applications)
        .withUserJWT(jwtAuthData)
        .overrideReadTimeoutAndDoNotCreateShutdownHook(Utils.MODE_B_TIMEOUT_SECONDS)
        .build()) {
      // Gives execute the exception type this method declares.
      rmiHttpClient.execute(ServerInterfaceException.class);
    }
  }

  public void setApplicationRelationships(ApplicationToObjectRelationship[] relationships) throws ServerInterfaceException {
    try (RmiHttpClient<?> rmiHttpClient = RmiHttpClient.builder()
        .serverBaseURL(getServerBaseURL())
        .tenantId(getTenantId())
        .path(EJB_URL_PREFIX + "/setApplicationRelationships")
        .requestObject(relationships)
        .withUserJWT(jwtAuthData)
        .overrideReadTimeoutAndDoNotCreateShutdownHook(Utils.MODE_B_TIMEOUT_SECONDS)
        .build()) {
      // Same pattern as setApplications; only the path and the body differ.
      rmiHttpClient.execute(ServerInterfaceException.class);
    }
  }

}
