/*
 * Gathers the configured state of NVMe FC LIFs for state-based integration. It uses the same
 * nvme-interface-get-iter API as its parent, with a wider attribute list that adds comment, home
 * node and port, LIF UUID, physical protocol, admin status, transport address and vserver UUID. It
 * inherits endElement, so repeated transport-protocols values are still collected into the shared
 * list. Its update override copies every requested field onto a new LIF object, joins the protocol
 * list into CSV, and adds the LIF to the cluster with addUnique. The cluster and client come from
 * the PerfContext.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNvmfFcLif;

/**
 * Parse thru iterator and generate nvme-interface-info instances for state based integration.
 */
public class NvmfFcLifStateIntegrationBuilder extends NvmfFcInterfaceBuilder {

    public static final String COMMENT            = "comment";
    public static final String HOME_NODE          = "home-node";
    public static final String HOME_PORT          = "home-port";
    public static final String LIF_UUID           = "lif-uuid";
    public static final String PHYSICAL_PROTOCOL  = "physical-protocol";
    public static final String STATUS_ADMIN       = "status-admin";
    public static final String TRANSPORT_ADDRESS  = "transport-address";
    public static final String VSERVER_UUID       = "vserver-uuid";

    public NvmfFcLifStateIntegrationBuilder(PerfContext perfContext) {
        // The transport-protocols group has to stay in this request, because the inherited
        // endElement reads nvme-transport under that path to build the CSV list.
        super(perfContext.cluster, perfContext.client
                , RequestBuilder.requestBuilder(NVMF_FC_INTERFACE_GET_ITER, perfContext.client.getIteratorMaxRecords())
                .desiredAttrs(NVMF_FC_INTERFACE_INFO,
                        COMMENT,
                        FC_WWNN,
                        FC_WWPN,
                        HOME_NODE,
                        HOME_PORT,
                        LIF_NAME,
                        LIF_UUID,
                        PHYSICAL_PROTOCOL,
                        STATUS_ADMIN,
                        TRANSPORT_ADDRESS,
                        VSERVER,
                        VSERVER_UUID
                )
                .desiredAttrs(NVMF_FC_INTERFACE_INFO + "." + TRANSPORT_PROTOCOLS, "nvme-transport")
        );
    }

    @Override
    void update() {
        ZapiNvmfFcLif nvmfFcLif = parent.newNvmfFcLif();
        nvmfFcLif.setComment(getVal(COMMENT));
        nvmfFcLif.setFcWwnn(getVal(FC_WWNN));
        nvmfFcLif.setFcWwpn(getVal(FC_WWPN));
        nvmfFcLif.setHomeNode(getVal(HOME_NODE));
        nvmfFcLif.setHomePort(getVal(HOME_PORT));
        nvmfFcLif.setLifName(getVal(LIF_NAME));
        nvmfFcLif.setLifUuid(getVal(LIF_UUID));
        nvmfFcLif.setPhysicalProtocol(getVal(PHYSICAL_PROTOCOL));
        nvmfFcLif.setStatusAdmin(getVal(STATUS_ADMIN));
        nvmfFcLif.setTransportAddress(getVal(TRANSPORT_ADDRESS));
        nvmfFcLif.setVserver(getVal(VSERVER));
        nvmfFcLif.setVserverUuid(getVal(VSERVER_UUID));
        // Joining here uses the protocols that endElement collected into the shared list, then
        // hands the finished object to addUnique.
        nvmfFcLif.setTransportProtocolList(listToCsvAndClear(transportProtocols));
        parent.getNvmfFcLifs().addUnique(nvmfFcLif);
    }

}
