/*
 * Builds the target groups and targets of a cluster from the XtremIO objects. Groups are built
 * first, so that each target can join its group in the same pass. Each target is attached to the
 * controller named at position 2 of "node-id"; a target with no such controller is logged and
 * skipped.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioController;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioPortState;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioPortType;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioTarget;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioTargetGroup;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import org.apache.log4j.Logger;

public class TargetBuilder {

	private static final Logger logger = Logger.getLogger(TargetBuilder.class);

	public static void build(final XtremioClient client, final XtremioCluster cluster) throws DataSourceErrorException {
		// The call order matters: buildTargets looks groups up in cluster.getTargetGroups(), which
		// buildTargetGroups fills.
		buildTargetGroups(client, cluster);
		buildTargets(client, cluster);
	}

	private static void buildTargetGroups(final XtremioClient client, final XtremioCluster cluster)
			throws DataSourceErrorException {

		XtremioObjects targetGroups = new XtremioObjects(cluster.getId(), XtremioType.TARGET_GROUPS, client);

		for (XtremioObject targetGroupJson : targetGroups) {
			XtremioTargetGroup targetGroup = cluster.createTargetGroup(targetGroupJson.getId());
			cluster.getTargetGroups().add(targetGroup);
			targetGroup.setName(targetGroupJson.getString("name"));
		}
	}

	private static void buildTargets(final XtremioClient client, final XtremioCluster cluster)
			throws DataSourceErrorException {

		XtremioObjects targets = new XtremioObjects(cluster.getId(), XtremioType.TARGETS, client);

		for (XtremioObject targetJson : targets) {
			Long controllerId = targetJson.getLongAt("node-id", 2, null);
			XtremioController controller = cluster.getController(controllerId);
			if (controller == null) {
				logger.warn("Skipping orphan target: " + targetJson.getJson().toJSONString());
				continue;
			}

			XtremioTarget target = controller.createTarget(targetJson.getId());
			controller.getTargets().add(target);
			target.setName(targetJson.getString("name"));
			target.setGroupId(targetJson.getLongAt("tg-id", 2, null));
			// A missing port index becomes -1.
			target.setPortIndex(targetJson.getInt("port-index", -1));
			target.setPortType(XtremioPortType.forName(targetJson.getString("port-type", null)));
			String portAddress = targetJson.getString("port-address", null);
			// Only addresses on FC ports are reformatted as WWNs; other port types keep the string
			// as received.
			if (target.getPortType() == XtremioPortType.FC) {
				portAddress = BuilderUtils.formatWwn(portAddress);
			}
			target.setPortAddress(portAddress);
			target.setPortStateRaw(targetJson.getString("port-state", null));
			// The parsed port state is derived from the raw value set on the line before.
			target.setPortState(XtremioPortState.forName(target.getPortStateRaw()));
			target.setPortSpeed(targetJson.getString("port-speed", null));
			target.setDriverVersion(targetJson.getString("driver-version", null));

			// A target whose group id is not among the built groups stays under its controller but
			// joins no group.
			XtremioTargetGroup group = cluster.getTargetGroups().get(target.getGroupId());
			if (group != null) {
				group.addTarget(target);
			}
		}
	}
}
