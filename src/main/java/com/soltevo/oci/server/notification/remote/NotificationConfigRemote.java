/*
 * Declares remote EJB get, update and clear operations for the email and SNMP configuration, get
 * and set for the HTTP proxy configuration, and reEncryptPasswords.
 * NotificationConfigRemoteEjbHttpClient offers the same methods over HTTP, except
 * reEncryptPasswords.
 */
package com.soltevo.oci.server.notification.remote;

import com.soltevo.oci.platform.common.http.HttpProxyConfiguration;
import com.soltevo.oci.server.notification.data.EmailConfiguration;
import com.soltevo.oci.server.notification.data.SnmpConfiguration;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import java.io.File;
import java.util.List;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface NotificationConfigRemote
{
  /**
   * A portable global JNDI name: the bean name, then "!" and the fully qualified interface name,
   * which selects this interface's view of the bean.
   */
  public static final String JNDI_NAME = "java:global/compose/NotificationConfigBean" + "!com.soltevo.oci.server.notification.remote.NotificationConfigRemote";

  EmailConfiguration getEmailConfiguration() throws ServerInterfaceException;

  void updateEmailConfiguration(EmailConfiguration emailConfiguration) throws ServerInterfaceException;

  void clearEmailConfiguration() throws ServerInterfaceException;

  List<SnmpConfiguration> getSnmpConfigurations() throws ServerInterfaceException;

  void updateSnmpConfiguration(List<SnmpConfiguration> snmpConfigurations) throws ServerInterfaceException;

  void clearSnmpConfiguration() throws ServerInterfaceException;

  HttpProxyConfiguration getHttpProxyConfiguration() throws ServerInterfaceException;

  void setHttpProxyConfiguration(HttpProxyConfiguration proxyConfiguration) throws ServerInterfaceException;

  Set<String> reEncryptPasswords(File bcyriptPublicKeyFile) throws ServerInterfaceException;

}
