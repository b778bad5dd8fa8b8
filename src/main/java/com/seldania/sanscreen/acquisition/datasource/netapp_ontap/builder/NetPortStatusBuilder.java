/*
 * Requests network port records through net-port-get-iter and turns each record's attributes into
 * a ZapiNetPort held by the PerfContext's cluster. The constructor names eight attributes to fetch
 * under net-port-info, and update reads those same eight keys back with getVal. A key added to one
 * side must be added to the other.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNetPort;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

/**
 * Represents a NetPort object.  Collects the same information as NetPortBuilder builder with several more components.
 *
 */
public class NetPortStatusBuilder extends NetPortBuilder {

	static final String NET_PORT_STATUS_BUILDER = "NetPortStatusBuilder";

    /**
     * Each of these keys is used twice: once in the constructor's desiredAttrs call and once in
     * update. Changing the string changes both the request and the lookup together.
     */
    public static final String IS_ADMINISTRATIVE_UP = "is-administrative-up";

    public static final String HEALTH_STATUS = "health-status";

    public static final String LINK_STATUS = "link-status";

    public static final String PORT_TYPE = "port-type";

    public NetPortStatusBuilder(PerfContext perfContext) {
        // The page size of the iterator request comes from the client's getIteratorMaxRecords.
        super(perfContext.cluster, perfContext.client,
                RequestBuilder.requestBuilder("net-port-get-iter",
                                perfContext.client
                                        .getIteratorMaxRecords())
                        .desiredAttrs("net-port-info", "port", "node", "operational-speed", "operational-duplex",
								IS_ADMINISTRATIVE_UP,
                                HEALTH_STATUS,
                                LINK_STATUS,
                                PORT_TYPE));
    }

    @Override
    void update() {
        // Builds one port from the values getVal returns for the current record, then appends it
        // to the parent's net port list.
        ZapiNetPort netPort = parent.newNetPort();
        netPort.setPort(getVal("port"));
        netPort.setNode(getVal("node"));
        netPort.setOperSpeed(getVal("operational-speed"));
        netPort.setOperDuplex(getVal("operational-duplex"));
		// Only the administrative flag is converted, through ParseUtils.parseBoolean; speed,
		// duplex, health, link and type are stored as the raw strings.
		netPort.setAdministrativeUp(ParseUtils.parseBoolean(getVal(IS_ADMINISTRATIVE_UP)));
        netPort.setHealthStatus(getVal(HEALTH_STATUS));
        netPort.setLinkStatus(getVal(LINK_STATUS));
        netPort.setPortType(getVal(PORT_TYPE));
        parent.getNetPorts().add(netPort);
    }
}
