/*
 * Loads the cluster's SSD objects and attaches each one to its brick, found through the brick id
 * in the "brick-id" value. An SSD whose brick is not in the cluster is logged and skipped. Kept
 * SSDs are then filled with identity, size, health and protection group fields.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioBrick;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioHealthState;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioSsd;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import org.apache.log4j.Logger;

public class SsdBuilder {

	private static final Logger logger = Logger.getLogger(SsdBuilder.class);

	public static void build(final XtremioClient client, final XtremioCluster cluster) throws DataSourceErrorException {

		XtremioObjects ssds = new XtremioObjects(cluster.getId(), XtremioType.SSDS, client);

		for (XtremioObject ssdJson : ssds) {
			// The brick id is read at position 2 of "brick-id", with null as the default.
			Long brickId = ssdJson.getLongAt("brick-id", 2, null);
			XtremioBrick brick = cluster.getBricks().get(brickId);
			if (brick == null) {
				logger.warn("Skipping orphan SSD: " + ssdJson.getJson().toJSONString());
				continue;
			}

			XtremioSsd ssd = brick.createSsd(ssdJson.getId());
			brick.getSsds().add(ssd);
			ssd.setName(ssdJson.getString("name"));
			ssd.setModelName(ssdJson.getString("model-name"));
			ssd.setSerialNumber(ssdJson.getString("serial-number", null));
			ssd.setPartNumber(ssdJson.getString("part-number"));
			// A missing slot number becomes -1, and missing sizes become 0.
			ssd.setSlotNum(ssdJson.getInt("slot-num", -1));
			ssd.setSizeKib(ssdJson.getLong("ssd-size-in-kb", 0L));
			ssd.setSpaceInUseKib(ssdJson.getLong("ssd-space-in-use", 0L));
			ssd.setHealthStateRaw(ssdJson.getString("fru-lifecycle-state", null));
			// The parsed health state is derived from the raw string just stored, so the raw value
			// must be set first.
			ssd.setHealthState(XtremioHealthState.forName(ssd.getHealthStateRaw()));
			ssd.setEnabledState(ssdJson.getString("enabled-state", null));
			// The protection group id is read at position 2 of "rg-id", as the brick id is read
			// from "brick-id".
			ssd.setDpgId(ssdJson.getLongAt("rg-id", 2, null));
			ssd.setDpgState(ssdJson.getString("ssd-rg-state", null));
		}
	}
}
