/*
 * Attaches the device's LUN maps to the cluster's volumes, so it must run after VolumeBuilder has
 * filled the volume map. Each mapping stores its LUN number and the raw initiator-group and
 * target-group indexes without resolving them to objects.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioLunMapping;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioVolume;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import org.apache.log4j.Logger;

public class LunMappingBuilder
{
    private static final Logger logger = Logger.getLogger(LunMappingBuilder.class);

    public static void build(XtremioClient client, XtremioCluster cluster) throws DataSourceErrorException
    {
        XtremioObjects lunMaps = new XtremioObjects(cluster.getId(), XtremioType.LUN_MAPS, client);
        for (XtremioObject lunMapJson : lunMaps)
        {
            // vol-index is the key into the cluster's volume map; a map whose volume is absent is
            // logged with its full JSON and skipped rather than failing the build.
            Long volumeId = lunMapJson.getLongObject("vol-index", null);
            XtremioVolume volume = cluster.getVolumes().get(volumeId);
            if (volume == null)
            {
                logger.warn("Skipping orphan LUN map: " + lunMapJson.getJson().toJSONString());
                continue;
            }
            XtremioLunMapping lunMapping = volume.createLunMapping(lunMapJson.getId());
            volume.getLunMappings().add(lunMapping);
            lunMapping.setName(lunMapJson.getStringAt("mapping-id", 1, null));
            // lun is read without a fallback, unlike the two indexes below, which fall back to
            // null.
            lunMapping.setLun(lunMapJson.getInt("lun"));
            lunMapping.setIgIndex(lunMapJson.getLongObject("ig-index", null));
            lunMapping.setTgIndex(lunMapJson.getLongObject("tg-index", null));
        }
    }
}
