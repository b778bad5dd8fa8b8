/*
 * Groups targets of one cluster by their id, so that a target added twice under the same id
 * appears once.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import java.util.HashMap;
import java.util.Map;

public class XtremioTargetGroup extends XtremioBase<XtremioCluster> {

    private final Map<Long, XtremioTarget> targetMap = new HashMap<>();

    XtremioTargetGroup(XtremioCluster parent) {
        super(XtremioTargetGroup.class.getSimpleName(), parent);
    }

    //
    //  TargetGroup methods
    //

    public void addTarget(XtremioTarget target) {
        // Keyed by target.getId(), so a later target with an equal id replaces the earlier one.
        targetMap.put(target.getId(), target);
    }

    public Iterable<XtremioTarget> getTargets() {
        // Returns the map's live values view in hash order, not insertion order. Targets added
        // later show up in it.
        return targetMap.values();
    }
}
