/*
 * Adds tags that describe an SVM to a measurement record and returns that same record so calls can
 * keep chaining.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServer;

public class SvmTransformer extends OntapPerfTransformerBase {

    /**
     * Public tag keys for SVM attributes; the name and type tags use literal keys instead.
     */
    public static final String VSERVER_STATE = "vserver_state";
    public static final String VSERVER_COMMENT = "vserver_comment";
    public static final String VSERVER_MAX_VOLUMES = "vserver_max_volumes";
    public static final String VSERVER_IP_SPACE = "vserver_ip_space";
    public static final String VSERVER_PROTOCOLS = "vserver_protocols";
    public static final String VSERVER_AGGREGATES = "vserver_aggregates";

    public static OntapMeasurementRecord addSvmTags(OntapMeasurementRecord measurementRecord, ZapiVServer vServer) {

        // A null SVM leaves the record unchanged, so a caller can pass a lookup result that found
        // nothing without checking it first.
        if (vServer != null) {
            measurementRecord
                .addTag("vserver-name", vServer.getName())
                .addTag("vserver-type", vServer.getType())
                .addTag(VSERVER_STATE, vServer.getState())
                .addTag(VSERVER_COMMENT, vServer.getComment())
                .addTag(VSERVER_MAX_VOLUMES, vServer.getMaxVols())
                .addTag(VSERVER_IP_SPACE, vServer.getIpspace())
                .addTag(VSERVER_PROTOCOLS, vServer.getAllowedProtos())
                .addTag(VSERVER_AGGREGATES, vServer.getAggrNames());
        }

        return measurementRecord;
    }
}
