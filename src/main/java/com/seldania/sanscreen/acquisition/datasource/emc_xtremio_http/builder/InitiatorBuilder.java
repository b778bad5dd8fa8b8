/*
 * Builds the cluster's initiator groups and then its initiators, linking each initiator to its
 * group by id. The groups must exist first because buildInitiators looks them up in the cluster's
 * group map. Unlike the brick and controller queries, neither query here passes an id set.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioConnectionState;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioInitiator;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioInitiatorGroup;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioPortType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

public class InitiatorBuilder
{
    public static void build(XtremioClient client, XtremioCluster cluster) throws DataSourceErrorException
    {
        buildInitiatorGroups(client, cluster);
        buildInitiators(client, cluster);
    }

    private static void buildInitiatorGroups(XtremioClient client, XtremioCluster cluster) throws DataSourceErrorException
    {
        XtremioObjects initiatorGroups = new XtremioObjects(cluster.getId(), XtremioType.INITIATOR_GROUPS, client);
        for (XtremioObject initiatorGroupJson : initiatorGroups)
        {
            XtremioInitiatorGroup initiatorGroup = cluster.createInitiatorGroup(initiatorGroupJson.getId());
            cluster.getInitiatorGroups().add(initiatorGroup);
            initiatorGroup.setName(initiatorGroupJson.getString("name"));
        }
    }

    private static void buildInitiators(XtremioClient client, XtremioCluster cluster) throws DataSourceErrorException
    {
        XtremioObjects initiators = new XtremioObjects(cluster.getId(), XtremioType.INITIATORS, client);
        for (XtremioObject initiatorJson : initiators)
        {
            XtremioInitiator initiator = cluster.createInitiator(initiatorJson.getId());
            cluster.getInitiators().add(initiator);
            initiator.setName(initiatorJson.getString("name"));
            // The group id is element 2 of ig-id and is null when the entry lacks it.
            initiator.setGroupId(initiatorJson.getLongAt("ig-id", 2, null));
            // port-type and initiator-conn-state are read with a null fallback before forName
            // turns them into enum values.
            initiator.setPortType(XtremioPortType.forName(initiatorJson.getString("port-type", null)));

            String portAddress = initiatorJson.getString("port-address", null);
            // Only Fibre Channel addresses go through formatWwn, so an invalid FC address stops
            // the whole build, while other port types keep the raw string.
            if (initiator.getPortType() == XtremioPortType.FC)
            {
                portAddress = BuilderUtils.formatWwn(portAddress);
            }
            initiator.setPortAddress(portAddress);

            initiator.setConnectionState(
                    XtremioConnectionState.forName(initiatorJson.getString("initiator-conn-state", null)));

            // An initiator whose group is not among the built groups stays in the cluster's list
            // but joins no group.
            XtremioInitiatorGroup group = cluster.getInitiatorGroups().get(initiator.getGroupId());
            if (group != null)
            {
                group.addInitiator(initiator);
            }
        }
    }
}
