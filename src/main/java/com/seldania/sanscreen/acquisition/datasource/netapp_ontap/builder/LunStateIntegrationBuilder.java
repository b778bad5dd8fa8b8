/*
 * Reads an extended set of LUN attributes for performance integration, including alignment, block
 * size, mapped flag, node and state on top of LunBuilder's fields. The client and cluster come
 * from the performance context. It overrides update to copy all of these fields onto a new LUN and
 * add it to the cluster.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLun;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

public class LunStateIntegrationBuilder extends LunBuilder {

    public static final String ALIGNMENT = "alignment";
    public static final String BLOCK_SIZE = "block-size";
    public static final String MAPPED = "mapped";
    public static final String NODE = "node";
    public static final String STATE = "state";

    LunStateIntegrationBuilder(PerfContext perfContext) {
        // The request uses the same lun-get-iter call and record cap as LunBuilder but lists five
        // more lun-info fields.
        super(perfContext.cluster, perfContext.client, RequestBuilder.requestBuilder(LUN_GET_ITER, perfContext.client.getIteratorMaxRecords())
            .desiredAttrs(LUN_INFO,
                ALIGNMENT,
                BLOCK_SIZE,
                COMMENT,
                IS_SPACE_RESERVE_ENABLED,
                MAPPED,
                MULTIPROTOCOL_TYPE,
                NODE,
                ONLINE,
                PATH,
                QTREE,
                SERIAL_NUMBER,
                SIZE,
                SIZE_USED,
                STATE,
                UUID,
                VOLUME,
                VSERVER,
                QOS_POLICY_GROUP)
        );
    }

    @Override
    void update() {
        ZapiLun lun = parent.newLun();
        lun.setAlignment(getVal(ALIGNMENT));
        // block-size is parsed as an integer, while size and size-used below are parsed as long
        // values.
        lun.setBlockSize(ParseUtils.parseInteger(getVal(BLOCK_SIZE)));
        lun.setComment(getVal(COMMENT));
        lun.setSpaceReservationEnabled(ParseUtils.parseBoolean(getVal(IS_SPACE_RESERVE_ENABLED)));
        lun.setMapped(ParseUtils.parseBoolean(getVal(MAPPED)));
        lun.setMultiprotocolType(getVal(MULTIPROTOCOL_TYPE));
        lun.setNode(getVal(NODE));
        lun.setOnline(ParseUtils.parseBoolean(getVal(ONLINE)));
        lun.setPath(getVal(PATH));
        lun.setQTree(getVal(QTREE));
        lun.setSerialNumber(getVal(SERIAL_NUMBER));
        lun.setSize(ParseUtils.parseLong(getVal(SIZE)));
        lun.setSizeUsed(ParseUtils.parseLong(getVal(SIZE_USED)));
        lun.setState(getVal(STATE));
        lun.setUuid(getVal(UUID));
        lun.setVolumeName(getVal(VOLUME));
        lun.setVServerName(getVal(VSERVER));
        lun.setQosPolicyGroupName(getVal(QOS_POLICY_GROUP));
        // Unlike LunBuilder.update, this method has no check for empty vserver, volume or path, so
        // every parsed LUN reaches addUnique.
        parent.getLuns().addUnique(lun);
    }
}
