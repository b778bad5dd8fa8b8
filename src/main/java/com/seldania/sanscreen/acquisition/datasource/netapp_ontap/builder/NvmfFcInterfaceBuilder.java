/*
 * Collects NVMe interface records from the nvme-interface-get-iter API into the cluster's NVMe FC
 * LIF collection. Each record has flat attributes, such as LIF name, WWNN, WWPN and vserver, and
 * also repeated transport-protocols elements. endElement appends the nvme-transport value each
 * time one of those elements closes. update then turns the gathered list into a single CSV value
 * on the LIF object. The transportProtocols list is the state these two methods share.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNvmfFcLif;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Parse thru iterator and generate nvme-interface-info instances.
 */
public class NvmfFcInterfaceBuilder extends ZapiIterBase<ZapiCluster> {

    public static final String NVMF_FC_INTERFACE_GET_ITER = "nvme-interface-get-iter";
    public static final String NVMF_FC_INTERFACE_INFO     = "nvme-interface-info";
    public static final String LIF_NAME                   = "lif";
    public static final String FC_WWNN                    = "fc-wwnn";
    public static final String FC_WWPN                    = "fc-wwpn";
    public static final String VSERVER                    = "vserver";

    public static final String TRANSPORT_PROTOCOLS        = "transport-protocols";

    /**
     * One list is reused for every record. Values added here stay until update passes the list to
     * listToCsvAndClear.
     */
    List<String> transportProtocols = new ArrayList<>();

    NvmfFcInterfaceBuilder(ZapiCluster parent, ZapiClient client) {
        super(parent, client, RequestBuilder.requestBuilder(NVMF_FC_INTERFACE_GET_ITER, client.getIteratorMaxRecords())
                .desiredAttrs(NVMF_FC_INTERFACE_INFO, LIF_NAME, FC_WWNN, FC_WWPN, VSERVER)   
                .desiredAttrs(NVMF_FC_INTERFACE_INFO + "." + TRANSPORT_PROTOCOLS, "nvme-transport")
        );
    }

    /**
     * Lets subclasses send a different attribute request while keeping the protocol collection
     * done in endElement.
     */
    NvmfFcInterfaceBuilder(ZapiCluster parent, ZapiClient client, RequestBuilder requestBuilder) {
        super(parent, client, requestBuilder);
    }

    @Override
    void update() {
        ZapiNvmfFcLif nvmfFcLif = parent.newNvmfFcLif();
        nvmfFcLif.setLifName(getVal(LIF_NAME));
        nvmfFcLif.setFcWwnn(getVal(FC_WWNN));
        nvmfFcLif.setFcWwpn(getVal(FC_WWPN));
        nvmfFcLif.setVserver(getVal(VSERVER));
        nvmfFcLif.setTransportProtocolList(listToCsvAndClear(transportProtocols));
        parent.getNvmfFcLifs().addUnique(nvmfFcLif);
    }
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The base handler runs first, so the closing tag has been processed before the nested
        // value is read.
        super.endElement(uri, localName, qName);
        if (TRANSPORT_PROTOCOLS.equals(qName)) {
            // Example: a record with two transport-protocols elements adds two entries here before
            // update joins them.
            transportProtocols.add(getVal(TRANSPORT_PROTOCOLS + ".nvme-transport"));
        }
    }
}
