/*
 * Builds logical network interfaces (LIFs) for the cluster from a "net-interface-get-iter"
 * response, using the cluster and client held in the performance context. The request asks for
 * each interface's addressing, ports, nodes and status, plus two nested lists: data protocols and
 * service names. Service names are gathered one by one as their closing tags arrive. update then
 * turns both lists into comma-separated values on the LIF. When the response has no LIF UUID,
 * update builds a substitute key from the vserver and interface names before adding the LIF to the
 * cluster.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLif;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

public class LifStateIntegrationBuilder extends NetInterfaceBuilder {

    public static final String ADMIN_STATUS = "administrative-status";

    public static final String COMMENT = "comment";

    public static final String CURRENT_PORT = "current-port";

    public static final String DNS_DOMAIN_NAME = "dns-domain-name";

    public static final String HOME_PORT = "home-port";

    public static final String IS_HOME = "is-home";

    public static final String NETMASK = "netmask";

    public static final String OPER_STATUS = "operational-status";

    public static final String SERVICE_NAMES = "service-names";

    /**
     * Service names seen so far within the current interface entry; endElement fills it, and
     * update hands it to listToCsvAndClear.
     */
    List<String> serviceNames = new ArrayList<>();

    public LifStateIntegrationBuilder(PerfContext perfContext) {
        // Besides the flat net-interface-info fields, the request names data-protocol under
        // data-protocols and lif-service-name under service-names, which feed the two lists that
        // update converts.
        super(perfContext.cluster, perfContext.client, RequestBuilder.requestBuilder("net-interface-get-iter", perfContext.client.getIteratorMaxRecords())
            .desiredAttrs("net-interface-info",
                "address",
                ADMIN_STATUS,
                COMMENT,
                "current-node",
                CURRENT_PORT,
                DNS_DOMAIN_NAME,
                "home-node",
                HOME_PORT,
                "interface-name",
                IS_HOME,
                "lif-uuid",
                NETMASK,
                OPER_STATUS,
                "role",
                "vserver")
            .desiredAttrs("net-interface-info.data-protocols", "data-protocol")
            .desiredAttrs("net-interface-info.service-names", "lif-service-name"));
    }

    @Override
    void update() {
        ZapiLif lif = parent.newLif();
        lif.setIpAddress(getVal("address"));
        lif.setAdminStatus(getVal(ADMIN_STATUS));
        lif.setComment(getVal(COMMENT));
        lif.setCurrentNode(getVal("current-node"));
        lif.setCurrentPort(getVal(CURRENT_PORT));
        lif.setDnsDomainName(getVal(DNS_DOMAIN_NAME));
        lif.setHomeNode(getVal("home-node"));
        lif.setHomePort(getVal(HOME_PORT));
        lif.setInterfaceName(getVal("interface-name"));
        // is-home arrives as text and is converted with ParseUtils.parseBoolean.
        lif.setHome(ParseUtils.parseBoolean(getVal(IS_HOME)));
        lif.setLifUuid(getVal("lif-uuid"));
        lif.setNetmask(getVal(NETMASK));
        lif.setOperStatus(getVal(OPER_STATUS));
        lif.setRole(getVal("role"));
        lif.setVServerName(getVal("vserver"));
        // dataProtocols comes from NetInterfaceBuilder; both lists go through the same
        // listToCsvAndClear call.
        lif.setDataProtocolList(listToCsvAndClear(dataProtocols));
        lif.setServiceNameList(listToCsvAndClear(serviceNames));

        // A missing or empty lif-uuid is replaced by vserver and interface name joined with a dot,
        // for example vserver vs1 and interface lif1 give "vs1.lif1", so addUnique still receives
        // a key.
        if (StringUtils.isEmpty(lif.getLifUuid())) {
            lif.setLifUuid(String.format("%s.%s", lif.getVServerName(), lif.getInterfaceName()));
        }

        parent.getLifs().addUnique(lif);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Each closing lif-service-name tag appends one value, read after the base class has
        // handled the same tag, so a list with three names yields three entries in order.
        if ("lif-service-name".equals(qName)) {
            serviceNames.add(getVal(SERVICE_NAMES + "." + "lif-service-name"));
        }
    }
}
