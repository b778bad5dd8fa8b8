/*
 * Reads only the LUN size, used size and identifying fields, then runs them through LunBuilder's
 * update. Vserver, volume and path are requested, which update needs before it will add a LUN.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class LunCapacityBuilder extends LunBuilder {

    static final String LUN_CAPACITY_BUILDER = "LunCapacityBuilder";

    LunCapacityBuilder(PerfContext perfContext) {
        // The other fields that LunBuilder.update sets, such as comment or online, are not
        // requested here.
        super(perfContext.cluster, perfContext.client, RequestBuilder.requestBuilder(LUN_GET_ITER, perfContext.client.getIteratorMaxRecords())
            .desiredAttrs("lun-info",
                SIZE,
                SIZE_USED,
                UUID,
                VOLUME,
                VSERVER,
                PATH
            )
        );
    }
}
