/*
 * Declares the remote EJB contract for audit logging. It covers free-form and typed log entries,
 * property change entries, server entries with a user and suffix, and a log limit that can be read
 * and set.
 */
package com.seldania.sanscreen.server.audit.interfaces.remote;

import com.soltevo.oci.platform.common.audit.AuditType;
import com.soltevo.oci.platform.common.audit.interfaces.data.AuditComponent;

import javax.ejb.Remote;

/**
 * Remote audit API exposed as an EJB.
 */
@Remote
public interface AuditRemote {

  static final String JNDI_NAME =
    "java:global/compose/AuditBean!com.seldania.sanscreen.server.audit.interfaces.remote.AuditRemote";

  void log( AuditComponent aAuditComponent, String aAuditType, String aMessage );

  void log( AuditType aAuditType, Object... aArguments );

  /**
   * Only the two log limit methods declare AuditException; the logging methods declare no checked
   * exception.
   */
  int getLogLimit() throws AuditException;

  void setLogLimit( int aDatabaseLimit ) throws AuditException;

  void logPropertyAudit( AuditType aAuditType, String aObjectType, String aObjectID, String aAuditObjectName,
                         String aProperty, String aOldValue, String aNewValue );

  void logServerAudit( AuditType aAuditType, String aUserName, String aSuffix, Object... aArguments );
}
