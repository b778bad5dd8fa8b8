/*
 * Runs portset-get-iter and builds a portset on the cluster model for each record, including the
 * initiator group and port names nested inside it. Those nested names can repeat within one
 * record, so endElement collects them into two lists as their closing tags arrive. update then
 * hands each list to listToCsvAndClear when it builds the portset. The lists are shared state
 * between the SAX callback and update, and must be emptied per record so names do not carry into
 * the next portset.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPortset;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class PortsetBuilder extends ZapiIterBase<ZapiCluster> {
    static final String PORTSET_GET_ITER = "portset-get-iter";

    /**
     * Names gathered for the portset currently being parsed; filled by endElement and drained by
     * update.
     */
    List<String> iGroups = new ArrayList<>();
    List<String> ports = new ArrayList<>();

    PortsetBuilder(ZapiCluster parent, ZapiClient client) {
        super(parent, client, RequestBuilder.requestBuilder(PORTSET_GET_ITER, client.getIteratorMaxRecords())
                .desiredAttrs(
                        "portset-info",
                        "portset-name",
                        "portset-type",
                        "vserver")
                .desiredAttrs("portset-info.initiator-group-info",
                        "initiator-group-name")
                .desiredAttrs("portset-info.portset-port-info",
                        "portset-port-name"));
    }

    void update() {
        ZapiPortset portset = parent.newPortset();
        portset.setName(getVal("portset-name"));
        portset.setType(getVal("portset-type"));
        portset.setVServer(getVal("vserver"));
        portset.setInitiatorGroupNames(listToCsvAndClear(iGroups));
        portset.setPortsetPortNames(listToCsvAndClear(ports));
        parent.getPortsets().addUnique(portset);
    }

    /**
     * Runs for every closing tag, but only the two nested name elements add anything to the lists.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Calling the base handler first keeps its handling of the closing element ahead of the
        // reads below.
        super.endElement(uri, localName, qName);

        switch (qName) {
            case "initiator-group-name":
                // The value is read by its path under initiator-group-info, matching the nested
                // desiredAttrs block in the request.
                iGroups.add(getVal("initiator-group-info.initiator-group-name"));
                break;

            case "portset-port-name":
                // Port names are likewise read by their path under portset-port-info.
                ports.add(getVal("portset-port-info.portset-port-name"));
                break;
        }
    }
}
