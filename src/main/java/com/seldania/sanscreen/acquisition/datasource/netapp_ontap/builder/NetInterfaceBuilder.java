/*
 * Lists network interfaces with the paged net-interface-get-iter request and adds one ZapiLif per
 * record to the cluster. While parsing, endElement gathers the repeated data-protocol values, and
 * lif-service-name values on 9.6 and later, into lists. update hands those lists to
 * listToCsvAndClear for each record. When no LIF UUID is reported, update builds a key from the
 * vserver and interface name.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLif;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

public class NetInterfaceBuilder extends ZapiIterBase<ZapiCluster> {
    public static final String NET_INTERFACE_GET_ITER = "net-interface-get-iter";
    public static final String NET_INTERFACE_INFO = "net-interface-info";
    public static final String ADDRESS = "address";
    public static final String CURRENT_NODE = "current-node";
    public static final String CURRENT_PORT = "current-port";
    public static final String DATA_PROTOCOLS = "data-protocols";
    public static final String HOME_NODE = "home-node";
    public static final String INTERFACE_NAME = "interface-name";
    public static final String LIF_UUID = "lif-uuid";
    public static final String ROLE = "role";
    public static final String VSERVER = "vserver";
    public static final String NET_INTERFACE_INFO_SERVICE_NAMES_ATTR = "net-interface-info.service-names";
    public static final String LIF_SERVICE_NAME = "lif-service-name";
    public static final String SERVICE_NAMES_LIF_SERVICE_NAME = "service-names.lif-service-name";

    /**
     * Filled by endElement and read in update, so they carry values between the two for the record
     * being parsed.
     */
    List<String> dataProtocols = new ArrayList<>();
    List<String> lifServiceList = new ArrayList<>();

    NetInterfaceBuilder(ZapiCluster parent, ZapiClient client) {
        super(parent, client, getRequestBuilder(parent, client));
    }

    /**
     * Asks for the interface fields, the nested data-protocols list, and, only when the cluster is
     * at least 9.6, the service-names list.
     */
    private static RequestBuilder getRequestBuilder(ZapiCluster parent, ZapiClient client) {
        RequestBuilder requestBuilder = RequestBuilder.requestBuilder(NET_INTERFACE_GET_ITER, client.getIteratorMaxRecords())
                .desiredAttrs(NET_INTERFACE_INFO, INTERFACE_NAME, ROLE, ADDRESS, CURRENT_NODE, CURRENT_PORT, HOME_NODE,
                        LIF_UUID, VSERVER);
        requestBuilder.desiredAttrs(NET_INTERFACE_INFO + "." + DATA_PROTOCOLS, "data-protocol");
        if (parent.atLeast("9.6")) {
            requestBuilder.desiredAttrs(NET_INTERFACE_INFO_SERVICE_NAMES_ATTR, LIF_SERVICE_NAME);
        }
        return requestBuilder;
    }

    /**
     * Lets a caller supply its own request.
     */
    NetInterfaceBuilder(ZapiCluster parent, ZapiClient client, RequestBuilder requestBuilder) {
        super(parent, client, requestBuilder);
    }

    @Override
    void update() {
        ZapiLif lif = parent.newLif();

        lif.setVServerName(getVal(VSERVER));
        lif.setLifUuid(getVal(LIF_UUID));
        lif.setInterfaceName(getVal(INTERFACE_NAME));
        lif.setRole(getVal(ROLE));
        lif.setIpAddress(getVal(ADDRESS));
        lif.setCurrentNode(getVal(CURRENT_NODE));
        lif.setCurrentPort(getVal(CURRENT_PORT));
        lif.setHomeNode(getVal(HOME_NODE));
        lif.setDataProtocolList(listToCsvAndClear(dataProtocols));
        lif.setServiceNameList(listToCsvAndClear(lifServiceList));

        // fall back to "vserver.interface-name" when no LIF UUID is reported
        if (StringUtils.isEmpty(lif.getLifUuid())) {
            // Example: vserver svm1 and interface lif1 give the key "svm1.lif1".
            lif.setLifUuid(String.format("%s.%s", lif.getVServerName(), lif.getInterfaceName()));
        }

        parent.getLifs().addUnique(lif);
    }

    /**
     * The base handler runs first; each closed data-protocol or lif-service-name element then
     * appends one value to its list.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        switch (qName) {
            case "data-protocol" :
                dataProtocols.add(getVal(DATA_PROTOCOLS + ".data-protocol"));
                break;
            case "lif-service-name" :
                lifServiceList.add(getVal(SERVICE_NAMES_LIF_SERVICE_NAME));
                break;
             default :
                break;
        }
    }

}
