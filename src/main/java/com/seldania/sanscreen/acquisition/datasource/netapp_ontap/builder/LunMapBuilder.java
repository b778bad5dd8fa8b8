/*
 * Records which LUN is mapped to which initiator group for a cluster, by reading each lun-map-info
 * entry of a "lun-map-get-iter" response into a LUN map on the cluster.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLunMap;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

public class LunMapBuilder extends ZapiIterBase<ZapiCluster> {

    static final String LUN_MAP_GET_ITER = "lun-map-get-iter";

    LunMapBuilder(ZapiCluster parent, ZapiClient client) {
        super(parent, client, RequestBuilder.requestBuilder(LUN_MAP_GET_ITER, client.getIteratorMaxRecords())
            .desiredAttrs("lun-map-info",
                "initiator-group-uuid",
                "lun-id",
                "lun-uuid",
                "path",
                "vserver"));
    }

    @Override
    void update() {
        ZapiLunMap lunMap = parent.newLunMap();
        // initiator-group-uuid is the link from this mapping to an initiator group, and lun-uuid
        // and path identify the LUN.
        lunMap.setIGroupUuid(getVal("initiator-group-uuid"));
        // lun-id is parsed with ParseUtils.parseLong rather than kept as text.
        lunMap.setLunId(ParseUtils.parseLong(getVal("lun-id")));
        lunMap.setLunUuid(getVal("lun-uuid"));
        lunMap.setPath(getVal("path"));
        lunMap.setVServer(getVal("vserver"));
        parent.getLunMaps().addUnique(lunMap);

    }
}
