package com.seldania.sanscreen.server.audit.interfaces.remote;

import com.soltevo.oci.platform.common.audit.interfaces.data.AuditComponent;

/**
 * The type Log request wrapper.
 */
class LogRequestWrapper {
  /**
   * The Audit component.
   */
  AuditComponent auditComponent;
  /**
   * The Audit type.
   */
  String auditType;
  /**
   * The Message.
   */
  String message;

  /**
   *  Default constructor.
   */
  public LogRequestWrapper() {
  }

  /**
   * Instantiates a new Log request wrapper.
   *
   * @param auditComponent the audit component
   * @param auditType the audit type
   * @param message the message
   */
  LogRequestWrapper( AuditComponent auditComponent, String auditType, String message ) {
    // auditType is a plain String here, unlike the other wrappers, which carry an AuditType.
    // Values are stored as given.
    this.auditComponent = auditComponent;
    this.auditType = auditType;
    this.message = message;
  }
}
