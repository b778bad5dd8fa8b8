/*
 * Requests volume clone records through volume-clone-get-iter and adds one ZapiVolumeClone per
 * record to the parent cluster, holding the vserver name, the volume name and the split estimate.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVolumeClone;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

/**
 * Build volume clones
 */
public class VolumeCloneBuilder extends ZapiIterBase<ZapiCluster> {

    static final String VOLUME_CLONE_GET_ITER = "volume-clone-get-iter";

    VolumeCloneBuilder(ZapiCluster parent, ZapiClient client) {
        super(parent, client,
                RequestBuilder.requestBuilder(VOLUME_CLONE_GET_ITER, client.getIteratorMaxRecords())
                        .desiredAttrs("volume-clone-info",
                                "vserver",
                                "volume",
                                "split-estimate")
        );
    }

    /**
     * The vserver and volume names are kept as strings, and split-estimate is parsed as a long
     * with ParseUtils before the clone is added through addUnique.
     */
    @Override
    void update() {
        ZapiVolumeClone volumeClone = parent.newVolumeClone();
        volumeClone.setVServer(getVal("vserver"));
        volumeClone.setVolume(getVal("volume"));
        volumeClone.setCloneSplitEst(ParseUtils.parseLong(getVal("split-estimate")));
        parent.getVolumeClones().addUnique(volumeClone);
    }

}
