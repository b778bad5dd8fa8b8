package com.seldania.sanscreen.server.audit.interfaces.remote;

import com.soltevo.oci.platform.common.audit.AuditType;

/**
 * The type Log property audit request wrapper.
 */
class LogPropertyAuditRequestWrapper {
  /**
   * The Audit type.
   */
  AuditType auditType;
  /**
   * The Object type.
   */
  String objectType;
  /**
   * The Object id.
   */
  String objectId;
  /**
   * The Audit object name.
   */
  String auditObjectName;
  /**
   * The Property.
   */
  String property;
  /**
   * The Old value.
   */
  String oldValue;
  /**
   * The New value.
   */
  String newValue;

  /**
   *  Default constructor.
   */
  public LogPropertyAuditRequestWrapper() {
  }

  /**
   * Instantiates a new Log property audit request wrapper.
   *
   * @param auditType the audit type
   * @param objectType the object type
   * @param objectId the object id
   * @param auditObjectName the audit object name
   * @param property the property
   * @param oldValue the old value
   * @param newValue the new value
   */
  LogPropertyAuditRequestWrapper( AuditType auditType, String objectType, String objectId, String auditObjectName, String property, String oldValue, String newValue ) {
    // Values are stored as given, with no null checks. Parameter order matches logPropertyAudit,
    // so swapping two String arguments at a call site still compiles but sends the wrong values.
    this.auditType = auditType;
    this.objectType = objectType;
    this.objectId = objectId;
    this.auditObjectName = auditObjectName;
    this.property = property;
    this.oldValue = oldValue;
    this.newValue = newValue;
  }
}
