package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVolumeSpace;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

/**
 * Volume space retrieval and storage.
 *
 * Zapi Command: volume-space-get-iter
 */
public class VolumeSpaceBuilder extends ZapiIterBase<ZapiCluster> {
    /** Class-specific tag {@value}. */
    final static String VOLUME_SPACE_GET_ITER = "volume-space-get-iter";

    /**
     * Create an instance for processing volume space related data.
     * @param parent reference to {@code ZapiCluster} parent object
     * @param client reference to parents {@code ZapiClient} object
     *
     * @see ZapiCluster
     */
    VolumeSpaceBuilder(ZapiCluster parent, ZapiClient client) {
        // Page size comes from the client. Only "physical-used", "volume" and "vserver" under
        // "space-info" are requested, and update() reads exactly those.
        super(parent, client, RequestBuilder
                .requestBuilder(VOLUME_SPACE_GET_ITER, client.getIteratorMaxRecords())
                .desiredAttrs("space-info", "physical-used", "volume", "vserver")
        );
    }

    /**
     * Generate the volume space data.
     */
    @Override
    void update() {
        // create empty volume space reference
        ZapiVolumeSpace volumeSpace = parent.newVolumeSpace();
        // populate the volume space
        volumeSpace.setPhysicalUsed(ParseUtils.parseLong(getVal("physical-used")));
        // Each record yields a new volume space built from scratch. Nothing carries over from a
        // previous record.
        volumeSpace.setVolume(getVal("volume"));
        volumeSpace.setvServer(getVal("vserver"));

        // Add the volume space data to collection
        parent.getVolumeSpaces().addUnique(volumeSpace);
    }

}
