/*
 * Turns the device's brick objects into bricks of a cluster model, then fills each brick's data
 * protection group and storage controllers through DpgBuilder and ControllerBuilder.
 * ClusterBuilder calls it only when the cluster lists at least one brick. It ends by handing the
 * whole cluster to XenvBuilder once, after the loop.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioBrick;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioCluster;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.util.Set;

import org.apache.log4j.Logger;

public class BrickBuilder
{
    private static final Logger logger = Logger.getLogger(BrickBuilder.class);

    public static void build(XtremioClient client, XtremioCluster cluster, Set<Long> brickIds) throws DataSourceErrorException
    {
        XtremioObjects bricks = new XtremioObjects(cluster.getId(), XtremioType.BRICKS, client, brickIds);
        for (XtremioObject brickJson : bricks)
        {
            // The brick is registered on the cluster before its fields are read, so it stays in
            // the cluster's list even when a missing protection group below aborts the whole
            // build.
            XtremioBrick brick = cluster.createBrick(brickJson.getId());
            cluster.getBricks().add(brick);
            brick.setName(brickJson.getStringAt("brick-id", 1, null));
            brick.setObjectGuid(brickJson.getStringAt("brick-id", 0, null));
            brick.setPhysicalGuid(brickJson.getString("brick-guid"));
            brick.setSsdSlotCount(brickJson.getListSize("ssd-slot-array"));

            // Element 2 of the brick's rg-id entry is the id passed to DpgBuilder; a brick without
            // it is treated as bad device data rather than skipped.
            Long dpgId = brickJson.getLongAt("rg-id", 2, null);
            if (dpgId == null)
            {
                String message = "No data protection group found in brick " + brick;
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message);
            }
            DpgBuilder.build(client, brick, dpgId);

            Set<Long> controllerIds = brickJson.getIdsFromList("node-list");
            if (controllerIds.isEmpty())
            {
                logger.warn("No storage controllers found in brick " + brick);
                // Only this brick goes without controllers; the loop continues with the next
                // brick.
                continue;
            }

            ControllerBuilder.build(client, brick, controllerIds);
        }

        XenvBuilder.build(client, cluster);
    }
}
