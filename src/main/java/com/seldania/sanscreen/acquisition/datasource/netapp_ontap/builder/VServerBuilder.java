/*
 * Requests vserver records through vserver-get-iter and adds one ZapiVServer per record to the
 * parent cluster's vserver collection. Single-valued attributes are read in update with getVal.
 * Repeated protocol and aggregate-name elements are collected by endElement into two list fields
 * while the SAX parse runs. update then hands each list to listToCsvAndClear, so the lists carry
 * state from the elements of one record to that record's update call.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

/**
 * Build vserver elements from Zapi response
 */
public class VServerBuilder extends ZapiIterBase<ZapiCluster> {

    public static final String VSERVER_GET_ITER = "vserver-get-iter";
    public static final String VSERVER = "vserver";
    public static final String VSERVER_INFO = "vserver-info";
    public static final String VSERVER_NAME ="vserver-name";
    public static final String VSERVER_UUID ="vserver-uuid";
    public static final String VSERVER_TYPE ="vserver-type";
    public static final String VSERVER_SUBTYPE  ="vserver-subtype";
    public static final String UUID  ="uuid";
    public static final String STATE ="state";
    public static final String MAX_VOLUMES  ="max-volumes";
    public static final String COMMENT  ="comment";
    public static final String IPSPACE  ="ipspace";
    public static final String VSERVER_INFO_ALLOWED_PROTOCOLS  =VSERVER_INFO + ".allowed-protocols";
    public static final String PROTOCOL ="protocol";
    public static final String VSERVER_INFO_AGGR_LIST ="vserver-info.aggr-list";
    public static final String AGGR_NAME = "aggr-name";

    /**
     * Protocol names gathered from allowed-protocols elements of the record being parsed; the
     * field is reused across records, so it has to be emptied by update before the next record's
     * elements arrive.
     */
    private final List<String> allowedProtocols = new ArrayList<>();
    /**
     * Aggregate names gathered from aggr-name elements, with the same per-record lifecycle as
     * allowedProtocols.
     */
    private final List<String> aggrNames = new ArrayList<>();

    /**
     * The request asks for the scalar vserver-info fields plus the protocol and aggr-name children
     * of the two nested lists.
     */
    VServerBuilder(ZapiCluster parent, ZapiClient client) {
        super(parent, client,
                RequestBuilder.requestBuilder(VSERVER_GET_ITER, client.getIteratorMaxRecords())
                .desiredAttrs(VSERVER_INFO,
                        VSERVER_NAME,
                        VSERVER_TYPE,
                        VSERVER_SUBTYPE,
                        UUID,
                        STATE,
                        MAX_VOLUMES,
                        COMMENT,
                        IPSPACE)
                .desiredAttrs(VSERVER_INFO_ALLOWED_PROTOCOLS, PROTOCOL)
                .desiredAttrs(VSERVER_INFO_AGGR_LIST, AGGR_NAME)
        );
    }

    @Override
    void update() {
        ZapiVServer vServer = parent.newVServer();
        vServer.setName(getVal(VSERVER_NAME));
        vServer.setType(getVal(VSERVER_TYPE));
        vServer.setSubType(getVal(VSERVER_SUBTYPE));
        vServer.setUuid(getVal(UUID));
        vServer.setState(getVal(STATE));
        vServer.setComment(getVal(COMMENT));
        vServer.setMaxVols(getVal(MAX_VOLUMES));
        vServer.setIpspace(getVal(IPSPACE));
        // Both lists are consumed here; e.g. two protocol elements under allowed-protocols give a
        // two-entry list for this vserver.
        vServer.setAllowedProtos(listToCsvAndClear(allowedProtocols));
        vServer.setAggrNames(listToCsvAndClear(aggrNames));
        parent.getVServers().addUnique(vServer);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The base handler runs first, and context.peek() is then compared with the name of the
        // enclosing element.
        super.endElement(uri, localName, qName);
        String parentName = context.peek();
        // With no enclosing element name there is nothing to collect.
        if (StringUtils.isEmpty(parentName)) {
            return;
        }
        switch (qName) {
            case PROTOCOL:
                switch (parentName) {
                    // Only protocol elements directly inside allowed-protocols are kept; a
                    // protocol element anywhere else is ignored.
                    case "allowed-protocols":
                        allowedProtocols.add(getVal("allowed-protocols.protocol"));
                        return;
                    default:
                        return;
                }
            // aggr-name is collected whatever its enclosing element is.
            case AGGR_NAME:
                aggrNames.add(getVal("aggr-list.aggr-name"));
                break;
            default:
                break;
        }
    }

}
