/*
 * Reads Fibre Channel adapters through fcp-adapter-get-iter. Each record's adapter, node, node and
 * port WWNs, speed and state are mapped onto a ZapiFcpAdapter, which is added to the parent
 * cluster. The first constructor fixes the request to those fields. The second takes any
 * RequestBuilder while keeping the same update mapping.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFcpAdapter;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

/**
 * Builds {@link ZapiFcpAdapter} objects.
 */
     public class FcpAdapterBuilder extends ZapiIterBase<ZapiCluster> {
         public static final String FCP_ADAPTER_GET_ITER = "fcp-adapter-get-iter";
         public static final String FCP_CONFIG_ADAPTER_INFO = "fcp-config-adapter-info";
         public static final String ADAPTER = "adapter";
         public static final String NODE = "node";
         public static final String NODE_NAME = "node-name";
         public static final String PORT_NAME = "port-name";
         public static final String SPEED = "speed";
         public static final String STATE = "state";
 
         FcpAdapterBuilder(ZapiCluster parent, ZapiClient client) {
             super(parent, client,
                 RequestBuilder.requestBuilder(FCP_ADAPTER_GET_ITER, client.getIteratorMaxRecords())
                     .desiredAttrs(FCP_CONFIG_ADAPTER_INFO, ADAPTER, NODE, NODE_NAME, PORT_NAME, SPEED, STATE));
         }
 
         // Constructor allows subclass the ability to replace the ZAPI NetApp call
         FcpAdapterBuilder(ZapiCluster parent, ZapiClient client, RequestBuilder requestBuilder) {
             super(parent, client, requestBuilder);
         }
 
         /** {@inheritDoc} */
         @Override
         void update() {
             ZapiFcpAdapter fcpAdapter = parent.newFcpAdapter();
             fcpAdapter.setNode(getVal(NODE));
             fcpAdapter.setAdapterName(getVal(ADAPTER));
             // The node-name and port-name fields carry WWNs, so they go to setNodeWwn and
             // setPortWwn. The node itself comes from the node field.
             fcpAdapter.setNodeWwn(getVal(NODE_NAME));
             fcpAdapter.setPortWwn(getVal(PORT_NAME));
             // Speed and state are stored as the raw strings returned, with no parsing.
             fcpAdapter.setSpeed(getVal(SPEED));
             fcpAdapter.setState(getVal(STATE));
             parent.getFcpAdapters().addUnique(fcpAdapter);
         }
     }
