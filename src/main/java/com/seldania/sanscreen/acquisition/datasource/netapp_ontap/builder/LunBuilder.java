/*
 * Builds LUN records for a cluster from a "lun-get-iter" response, asking for each LUN's identity,
 * placement, size and settings. For every lun-info entry, update creates a LUN on the cluster and
 * copies the text fields. Booleans and sizes are parsed with ParseUtils. The LUN is added only
 * when its vserver, volume and path are all present. The protected constructor lets subclasses
 * send a different attribute list while keeping this update logic.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLun;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import org.apache.commons.lang3.StringUtils;

public class LunBuilder extends ZapiIterBase<ZapiCluster> {

    public static final String LUN_GET_ITER = "lun-get-iter";
    public static final String LUN_INFO = "lun-info";

    public static final String COMMENT = "comment";
    public static final String IS_SPACE_RESERVE_ENABLED = "is-space-reservation-enabled";
    public static final String MULTIPROTOCOL_TYPE = "multiprotocol-type";
    public static final String ONLINE = "online";
    public static final String PATH = "path";
    public static final String QTREE = "qtree";
    public static final String SERIAL_NUMBER = "serial-number";
    public static final String SIZE = "size";
    public static final String SIZE_USED = "size-used";
    public static final String UUID = "uuid";
    public static final String VOLUME = "volume";
    public static final String VSERVER = "vserver";
    public static final String QOS_POLICY_GROUP = "qos-policy-group";

    /**
     * The iterator request is capped at the client's configured maximum records per call.
     */
    LunBuilder(ZapiCluster parent, ZapiClient client) {
        super(parent, client, RequestBuilder.requestBuilder(LUN_GET_ITER, client.getIteratorMaxRecords())
            .desiredAttrs("lun-info",
                COMMENT,
                IS_SPACE_RESERVE_ENABLED,
                MULTIPROTOCOL_TYPE,
                ONLINE,
                PATH,
                QTREE,
                SERIAL_NUMBER,
                SIZE,
                SIZE_USED,
                UUID,
                VOLUME,
                VSERVER,
                QOS_POLICY_GROUP)
        );
    }

    /**
     * Used by subclasses that request fewer or more lun-info attributes but parse the response
     * with this class's update, or with their own override.
     */
    protected LunBuilder(ZapiCluster parent, ZapiClient client, RequestBuilder requestBuilder) {
        super(parent, client, requestBuilder);
    }

    @Override
    void update() {
        ZapiLun lun = parent.newLun();

        lun.setComment(getVal(COMMENT));
        lun.setSpaceReservationEnabled(ParseUtils.parseBoolean(getVal(IS_SPACE_RESERVE_ENABLED)));
        lun.setMultiprotocolType(getVal(MULTIPROTOCOL_TYPE));
        lun.setOnline(ParseUtils.parseBoolean(getVal(ONLINE)));
        lun.setPath(getVal(PATH));
        lun.setQTree(getVal(QTREE));
        lun.setSerialNumber(getVal(SERIAL_NUMBER));
        // size and size-used are parsed as long values, so byte counts beyond the int range are
        // kept.
        lun.setSize(ParseUtils.parseLong(getVal(SIZE)));
        lun.setSizeUsed(ParseUtils.parseLong(getVal(SIZE_USED)));
        lun.setUuid(getVal(UUID));
        lun.setVolumeName(getVal(VOLUME));
        lun.setVServerName(getVal(VSERVER));
        lun.setQosPolicyGroupName(getVal(QOS_POLICY_GROUP));
        // StringUtils.isAnyEmpty treats both null and "" as empty, so a LUN whose response lacks
        // any one of these three fields is not added to the cluster's LUN list.
        if (StringUtils.isAnyEmpty(lun.getVServerName(), lun.getVolumeName(), lun.getPath())) {
            // skip LUNs missing vserver, volume or path
            return;
        }
        parent.getLuns().addUnique(lun);
    }
}
