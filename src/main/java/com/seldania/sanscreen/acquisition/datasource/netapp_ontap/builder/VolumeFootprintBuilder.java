/*
 * Requests per-volume footprint records through volume-footprint-get-iter and merges them into the
 * parent cluster's FabricPool volume footprint objects, keyed by vserver and volume name. A record
 * is used only when it carries the bin1 footprint value. The matching footprint object is then
 * looked up or created, and its block counts and percentages are overwritten.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFabricPoolVolumeFootPrint;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiXmlNode;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

public class VolumeFootprintBuilder extends ZapiIterBase<ZapiCluster> {

    static final String VOLUME_FOOTPRINT_BUILDER = "VolumeFootprintBuilder";


    /**
     * Asks footprint-info for the volume and vserver names, the total, bin0 and bin1 block
     * footprints, and the two bin percentages.
     */
    VolumeFootprintBuilder(ZapiCluster cluster, ZapiClient client) {
        super(cluster, client,
        RequestBuilder.requestBuilder("volume-footprint-get-iter", client.getIteratorMaxRecords())
                    .desiredAttrs("footprint-info",
                            "volume",
                            "volume-blocks-footprint",
                            "volume-blocks-footprint-bin0",
                            "volume-blocks-footprint-bin0-percent",
                            "volume-blocks-footprint-bin1",
                            "volume-blocks-footprint-bin1-percent",
                            "vserver")
        );
    }

    @Override
    void update() {
        // Records without volume-blocks-footprint-bin1 leave the cluster unchanged.
        if (hasProp("volume-blocks-footprint-bin1")) {
            String volumeName = getVal("volume");
            String vserverName = getVal("vserver");
            ZapiFabricPoolVolumeFootPrint zapiFabricPoolVolumeFootPrint =
                    parent.getFabricPoolVolumeFootPrints().get(ZapiXmlNode.buildKey(vserverName, volumeName));
            // An object is created once per key; a later record for the same vserver and volume
            // updates that same object, so the last record's values win.
            if (zapiFabricPoolVolumeFootPrint == null) {
                zapiFabricPoolVolumeFootPrint = parent.newZapiFabricPoolVolumeFootPrint();
                zapiFabricPoolVolumeFootPrint.setVolumeName(volumeName);
                zapiFabricPoolVolumeFootPrint.setVserverName(vserverName);
                parent.getFabricPoolVolumeFootPrints().addUnique(zapiFabricPoolVolumeFootPrint);
            }
            zapiFabricPoolVolumeFootPrint.setBlocksFootPrint(ParseUtils.parseLong(getVal("volume-blocks-footprint")));
            zapiFabricPoolVolumeFootPrint.setBlocksFootPrintBin0(ParseUtils.parseLong(getVal("volume-blocks-footprint-bin0")));
            zapiFabricPoolVolumeFootPrint.setBlocksFootPrintBin1(ParseUtils.parseLong(getVal("volume-blocks-footprint-bin1")));
            zapiFabricPoolVolumeFootPrint.setBlocksFootPrintBin0Percent(ParseUtils.parseInteger(getVal("volume-blocks-footprint-bin0-percent")));
            zapiFabricPoolVolumeFootPrint.setBlocksFootPrintBin1Percent(ParseUtils.parseInteger(getVal("volume-blocks-footprint-bin1-percent")));
        }
    }

}
