/*
 * Attaches each X-env object of a cluster to the controller that owns it. build iterates the
 * cluster's XENVS objects and reads the controller ID from the third element of the object's
 * "node-id" array. It looks that controller up on the cluster and creates an env there with the
 * object's ID and optional name. Envs whose controller is not found are logged and skipped, so the
 * cluster's controllers must already be in place before this runs.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioController;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioXenv;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import org.apache.log4j.Logger;

public class XenvBuilder
{
    private static final Logger logger = Logger.getLogger(XenvBuilder.class);

    public static void build(XtremioClient client, XtremioCluster cluster)
            throws DataSourceErrorException
    {
        XtremioObjects xenvs = new XtremioObjects(cluster.getId(), XtremioType.XENVS, client);

        for (XtremioObject xenvJson : xenvs)
        {
            // getLongAt returns the null default when "node-id" is absent or has fewer than three
            // entries.
            Long controllerId = xenvJson.getLongAt("node-id", 2, null);

            XtremioController controller = cluster.getController(controllerId);
            if (controller == null)
            {
                logger.warn("Skipping orphan target: " + xenvJson.getJson().toJSONString());
                continue;
            }
            XtremioXenv xenv = controller.createEnv(xenvJson.getId());
            controller.getXenvs().add(xenv);
            // The name is optional here: a missing name leaves null, where the one-argument
            // getString would throw.
            xenv.setName(xenvJson.getString("name", null));
        }
    }
}
