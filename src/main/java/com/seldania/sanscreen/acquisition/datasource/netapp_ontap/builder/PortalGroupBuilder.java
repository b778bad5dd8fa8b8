/*
 * Runs the iscsi-tpgroup-get-iter request and turns each returned record into an iSCSI portal
 * group on the cluster model. update reads the record's name, tag and vserver through getVal and
 * stores them on a group obtained from the cluster.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiPortalGroup;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

public class PortalGroupBuilder extends ZapiIterBase<ZapiCluster> {
    static final String ISCSI_TPGROUP_GET_ITER = "iscsi-tpgroup-get-iter";

    PortalGroupBuilder(ZapiCluster parent, ZapiClient client) {
        // The request is paged with the client's general iterator record limit and names only the
        // three fields update reads.
        super(parent, client, RequestBuilder.requestBuilder(ISCSI_TPGROUP_GET_ITER, client.getIteratorMaxRecords())
                .desiredAttrs(
                        "iscsi-tpgroup-list-entry-info",
                        "tpgroup-name",
                        "tpgroup-tag",
                        "vserver"));
    }

    void update() {
        ZapiIscsiPortalGroup portalGroup = parent.newPortalGroup();
        portalGroup.setPortalGroup(getVal("tpgroup-name"));
        // The tag arrives as text and is converted with ParseUtils.parseInteger before being
        // stored.
        portalGroup.setTag(ParseUtils.parseInteger(getVal("tpgroup-tag")));
        portalGroup.setVServer(getVal("vserver"));
        // The group goes in through addUnique rather than a plain add, leaving duplicate handling
        // to the list.
        parent.getPortalGroups().addUnique(portalGroup);
    }
}
