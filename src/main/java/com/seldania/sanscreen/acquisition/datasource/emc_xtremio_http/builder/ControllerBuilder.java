/*
 * Creates the storage controllers of one brick from the device's controller objects, limited to
 * the ids the brick listed, and records identity, firmware and health strings on each.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioBrick;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioController;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.util.Set;

public class ControllerBuilder
{
    public static void build(XtremioClient client, XtremioBrick brick, Set<Long> controllerIds) throws DataSourceErrorException
    {
        // The query is scoped by the id of the brick's cluster, not the brick itself; the brick
        // only narrows it through controllerIds.
        XtremioObjects controllers = new XtremioObjects(brick.getCluster().getId(), XtremioType.STORAGE_CONTROLLERS,
                client, controllerIds);

        for (XtremioObject controllerJson : controllers)
        {
            XtremioController controller = brick.createController(controllerJson.getId());
            brick.getControllers().add(controller);
            // Each controller is linked in two places, the brick's own list and the brick's parent
            // through addController, so it can be reached from either.
            brick.getParent().addController(controller);

            // Every field passes null as its fallback, so an attribute missing from the reply
            // leaves that field null.
            controller.setName(controllerJson.getString("name", null));
            controller.setNodeMgrAddr(controllerJson.getString("node-mgr-addr", null));
            controller.setNodeMgrConnState(controllerJson.getString("node-mgr-conn-state", null));
            controller.setSerialNumber(controllerJson.getString("serial-number", null));

            controller.setSwVersion(controllerJson.getString("sw-version", null));
            controller.setFwVersion(controllerJson.getString("local-disk-controller-fw-version", null));
            controller.setFcHbaFwVersion(controllerJson.getString("fc-hba-fw-version", null));
            controller.setFcHbaModel(controllerJson.getString("fc-hba-model", null));

            controller.setNodeHealthState(controllerJson.getString("node-health-state", null));
        }
    }
}
