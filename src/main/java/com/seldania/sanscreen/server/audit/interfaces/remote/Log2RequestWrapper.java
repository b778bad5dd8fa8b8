package com.seldania.sanscreen.server.audit.interfaces.remote;

import com.soltevo.oci.platform.common.audit.AuditType;

/**
 * The type Log 2 request wrapper.
 */
// request wrapper passed between http-client and server facade
class Log2RequestWrapper {
  /**
   * The Audit type.
   */
  AuditType auditType;
  /**
   * The Args.
   */
  Object[] args;

  /**
   *  Default constructor.
   */
  public Log2RequestWrapper() {
  }

  /**
   * Instantiates a new Log 2 request wrapper.
   *
   * @param auditType the audit type
   * @param args the args
   */
  Log2RequestWrapper( AuditType auditType, Object... args ) {
    this.auditType = auditType;
    // Stores the caller's varargs array itself, not a copy, so later changes to it show in the
    // request.
    this.args = args;
  }
}
