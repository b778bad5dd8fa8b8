/*
 * Turns a list of application-to-object records into one change set per source object. The
 * constructor groups records by source object id and marks each application id as removed or added
 * according to the record's terminate flag. It also gathers every application id seen, whether
 * added or removed, which toString reports.
 */
package com.soltevo.oci.server.eventbus.event.shared;

import com.soltevo.sanscreen.server.product.shared.application.interfaces.data.ApplicationToObjectChanges;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class  ApplicationAssignmentEvent implements Serializable {

  private static final long serialVersionUID = -1L;
  private final Set<ApplicationToObjectChanges> applicationToObjectChangesSet;
  private Set<Long> applicationIds = new HashSet<>();

  public ApplicationAssignmentEvent(List<ApplicationToObject> applicationToObjectChanges) {

    // Keyed by source object id so several records for one object merge into one entry; for
    // example, records (object 4, app 1) and (object 4, app 2, terminated) give one entry for
    // object 4.
    Map<Long, ApplicationToObjectChanges> applicationToObjectChangesMap = new HashMap<>();

    for (ApplicationToObject applicationToObject : applicationToObjectChanges) {
      Long objId = applicationToObject.getSourceObjectId();
      ApplicationToObjectChanges changes = applicationToObjectChangesMap.get(objId);
      if (changes == null) {
        // The object type comes from the first record seen for this id; later records for the same
        // id do not change it.
        changes = new ApplicationToObjectChanges(applicationToObject.getObjectType(), objId);
        applicationToObjectChangesMap.put(objId, changes);
      }

      Long applicationId = applicationToObject.getApplicationId();
      applicationIds.add(applicationId);
      if (applicationToObject.isTerminate()) {
        changes.removeApplication(applicationId);
      } else {
        changes.addApplication(applicationId);
      }
    }
    applicationToObjectChangesSet = new HashSet<>(applicationToObjectChangesMap.values());
  }

  public Set<ApplicationToObjectChanges> getChanges() {
    return applicationToObjectChangesSet;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("ApplicationAssignmentEvent{");
    sb.append("applicationIds=").append(applicationIds);
    sb.append('}');
    return sb.toString();
  }
}
