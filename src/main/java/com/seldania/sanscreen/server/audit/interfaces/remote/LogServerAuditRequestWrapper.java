package com.seldania.sanscreen.server.audit.interfaces.remote;

import com.soltevo.oci.platform.common.audit.AuditType;

/**
 * The type Log server audit request wrapper.
 */
class LogServerAuditRequestWrapper {
  /**
   * The Audit type.
   */
  AuditType auditType;
  /**
   * The User name.
   */
  String userName;
  /**
   * The Suffix.
   */
  String suffix;
  /**
   * The Args.
   */
  Object[] args;

  /**
   *  Default constructor.
   */
  public LogServerAuditRequestWrapper() {
  }

  /**
   * Instantiates a new Log server audit request wrapper.
   *
   * @param auditType the audit type
   * @param userName the user name
   * @param suffix the suffix
   * @param args the args
   */
  LogServerAuditRequestWrapper( AuditType auditType, String userName, String suffix, Object... args ) {
    // userName and suffix are adjacent String parameters, so swapping them compiles. args keeps
    // the caller's array rather than a copy.
    this.auditType = auditType;
    this.userName = userName;
    this.suffix = suffix;
    this.args = args;
  }
}
