/*
 * Collects storage adapter details for a cluster in two steps, because the list call returns only
 * names and nodes. First, AdapterListBuilder runs storage-adapter-get-adapter-list once and adds a
 * ZapiAdapter with name and node to the cluster's adapters. Then build() runs one
 * storage-adapter-get-adapter-info per adapter, passing that adapter's node and name as arguments.
 * AdapaterInfoBuilder fills the same adapter object in place, reading either the FC or the SAS
 * branch of the detail record.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAdapter;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Build all adapters
 *
 */
public class StorageAdapterBuilder {

    static final String STORAGE_ADAPTER_GET_ADAPTER_LIST = "storage-adapter-get-adapter-list";
    static final String STORAGE_ADAPTER_GET_ADAPTER_INFO = "storage-adapter-get-adapter-info";

    /**
     * Package-private: these names are read as response fields in the list step and sent as
     * argument names in the info step.
     */
    static final String ADAPTER_NAME      = "adapter-name";
    static final String NODE_NAME         = "node-name";
    /**
     * ADAPTER_TYPE is read at the top level of the detail record, while the FC and SAS fields are
     * read by full nested paths.
     */
    public static final String ADAPTER_TYPE       = "adapter-type";
    public static final String MODEL              = "model";
    public static final String BASE_WWN           = "base-wwn";
    public static final String LINK_RATE          = "link-rate";
    public static final String HARDWARE_REV       = "hardware-rev";
    public static final String FIRMWARE_REV       = "firmware-rev";
    public static final String ENABLED            = "enabled";
    public static final String REDUNDANT          = "redundant";
    public static final String STATE              = "state";

    private final ZapiCluster cluster;
    private final ZapiClient client;


    StorageAdapterBuilder(ZapiCluster cluster, ZapiClient client) {
        this.cluster = cluster;
        this.client = client;
    }

    StorageAdapterBuilder(PerfContext perfContext) {
        this(perfContext.cluster, perfContext.client);
    }

    public void build()
            throws DataSourceErrorException {

        // This is a bit complicated because we do not know the number of adapters
        // and cannot place a count parameter in the call. So first we query to get the list
        // of adapaters and the nodes they live on. Then we query to get the detail on each
        // individual adapter.

        // 1st query: the list of adapters
        new AdapterListBuilder(cluster, client).build();

        // N queries, 1 per adapter
        for (ZapiAdapter adapter : cluster.getAdapters()) {
            // The list step must run before this loop, because it fills cluster.getAdapters().
            // Each request carries whatever node and name the list step stored, and an empty
            // adapter list sends no detail requests.
            new AdapaterInfoBuilder(adapter, client).build();
        }

    }

    /**
     * Retrieves the list of adapaters.
     *
     */
    private static class AdapterListBuilder extends ZapiIterBase<ZapiCluster> {

        /**
         * elementPath points at adapter-name-elem, the element from which update() reads
         * adapter-name and node-name.
         */
        public AdapterListBuilder(ZapiCluster cluster, ZapiClient client) {
            super(cluster, client, RequestBuilder.requestBuilder(
                    STORAGE_ADAPTER_GET_ADAPTER_LIST)
                            .elementPath("adapter-name-elem"));
        }

        @Override
        void update() {
            // Each call builds one ZapiAdapter and hands it to addUnique on the cluster's adapter
            // collection, which is the collection build() loops over next.
            ZapiAdapter adapter = parent.newAdapter();
            adapter.setName(getVal(ADAPTER_NAME));
            adapter.setNode(getVal(NODE_NAME));
            parent.getAdapters().addUnique(adapter);

        }

    }

    /**
     * Retrieves detail on one indivdual Adaptor
     *
     */
    static class AdapaterInfoBuilder extends ZapiIterBase<ZapiAdapter> {

        /**
         * The adapter supplies the request arguments and is also the parent that update() writes
         * into, so this step creates no new model object.
         */
        AdapaterInfoBuilder(ZapiAdapter adapter, ZapiClient client) {
            super(adapter, client, RequestBuilder.requestBuilder(
                    STORAGE_ADAPTER_GET_ADAPTER_INFO)
                            .addArg(NODE_NAME, adapter.getNode())
                            .addArg(ADAPTER_NAME, adapter.getName())
                            .elementPath("adapter-detail-info"));
        }

        @Override
        void update() {
            parent.setType(getVal(ADAPTER_TYPE));
            // An FC model means an FC adapter (node/port WWNs, link rate); otherwise read the SAS details
            final String fcModel = getVal("adapter-fc.adapter-fc-info.adapter-model");
            // isNotEmpty is false for both null and the empty string. So a record with only an
            // adapter-sas section, or a blank FC model, takes the SAS branch.
            if ( StringUtils.isNotEmpty(fcModel) ) {
                parent.setNodeWwn(getVal("adapter-fc.adapter-fc-info.fc-node-name"));
                parent.setPortWwn(getVal("adapter-fc.adapter-fc-info.fc-port-name"));

                parent.setModel(fcModel);
                // Only the FC branch sets a link rate, parsed to an integer by ParseUtils.
                parent.setLinkRate(ParseUtils.parseInteger(getVal("adapter-fc.adapter-fc-info.fc-link-rate")));
                parent.setFirmwareRev(getVal("adapter-fc.adapter-fc-info.firmware-rev"));
                parent.setHardwareRev(getVal("adapter-fc.adapter-fc-info.hardware-rev"));
                parent.setEnabled(ParseUtils.parseBoolean(getVal("adapter-fc.adapter-fc-info.is-enabled")));
                parent.setState(getVal("adapter-fc.adapter-fc-info.adapter-state"));
                parent.setRedundant(ParseUtils.parseBoolean(getVal("adapter-fc.adapter-fc-info.is-redundant")));
            } else {
                parent.setModel(getVal("adapter-sas.adapter-sas-info.adapter-model"));
                // SAS adapters record one base WWN in place of the separate node and port WWNs set
                // in the FC branch.
                parent.setBaseWwn(getVal("adapter-sas.adapter-sas-info.base-wwn"));
                // SAS cards do not have link rate
                parent.setFirmwareRev(getVal("adapter-sas.adapter-sas-info.firmware-rev"));
                parent.setHardwareRev(getVal("adapter-sas.adapter-sas-info.hardware-rev"));
                parent.setEnabled(ParseUtils.parseBoolean(getVal("adapter-sas.adapter-sas-info.is-enabled")));
                parent.setState(getVal("adapter-sas.adapter-sas-info.adapter-state"));
                parent.setRedundant(ParseUtils.parseBoolean(getVal("adapter-sas.adapter-sas-info.is-redundant")));
            }
        }

    }

}
