/*
 * Read-only view shared by violation kinds: id, type, severity, policy level and id, start and end
 * times as primitive longs, and element and violation descriptions.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.data;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ViolationSeverity;

public interface Violation {
   Long getId();

   String getViolationType();

   ViolationSeverity getViolationSeverity();

   String getPolicyLevel();

   Long getPolicyId();

   long getViolationStartTime();

   long getViolationEndTime();

   String getElementDescription();

   String getViolationDescription();
}
