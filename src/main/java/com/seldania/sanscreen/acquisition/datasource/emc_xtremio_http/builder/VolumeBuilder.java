/*
 * Loads the cluster's volume objects and adds one volume per object to the cluster, filling name,
 * NAA name, size, block size, space in use, compressibility and ancestor name.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioVolume;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

public class VolumeBuilder {

	public static void build(final XtremioClient client, final XtremioCluster cluster)
			throws DataSourceErrorException {

		XtremioObjects volumes = new XtremioObjects(cluster.getId(), XtremioType.VOLUMES, client);

		for (XtremioObject volumeJson : volumes) {
			XtremioVolume volume = cluster.createVolume(volumeJson.getId());
			cluster.getVolumes().add(volume);
			volume.setName(volumeJson.getString("name"));
			volume.setNaaName(volumeJson.getString("naa-name", null));
			// Unlike the other fields here, the size is read without a default.
			volume.setSizeKib(volumeJson.getLong("vol-size"));
			// A missing block size becomes -1 and missing logical space becomes 0.
			volume.setLbSize(volumeJson.getInt("lb-size", -1));
			volume.setLogicalSpaceInUseKib(volumeJson.getLong("logical-space-in-use", 0L));
			volume.setCompressible(volumeJson.getString("compressible", null));
			volume.setAncestorVolName(volumeJson.getString("ancestor-vol-name", null));
		}
	}
}
