/*
 * Fetches the one data protection group a brick points to and stores its name and SSD space
 * figures, in KiB, on a new group object attached to that brick.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioBrick;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioDpg;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.util.Collections;

public class DpgBuilder
{
    public static void build(XtremioClient client, XtremioBrick brick, Long dpgId) throws DataSourceErrorException
    {
        XtremioObjects dpgs = new XtremioObjects(brick.getCluster().getId(), XtremioType.DATA_PROTECTION_GROUPS, client,
                Collections.singleton(dpgId));
        // Only the first returned object is used, since the query asks for the single id given.
        XtremioObject dpgJson = dpgs.iterator().next();

        XtremioDpg dpg = brick.createDpg(dpgJson.getId());
        brick.setDpg(dpg);

        // The name is element 1 of the group's rg-id entry; BrickBuilder reads element 2 of the
        // brick's rg-id as the group id.
        dpg.setName(dpgJson.getStringAt("rg-id", 1, null));
        dpg.setSsdSizeKib(dpgJson.getLong("ssd-size"));
        dpg.setUsefulSsdSpaceKib(dpgJson.getLong("useful-ssd-space"));
        dpg.setUdSsdSpaceKib(dpgJson.getLong("ud-ssd-space"));
        dpg.setUdSsdSpaceInUseKib(dpgJson.getLong("ud-ssd-space-in-use"));
    }
}
