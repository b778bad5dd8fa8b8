/*
 * Turns the entries returned by the paged fc-config-list-info request into adapter status records
 * on the parent cluster. The constructor fixes which attributes come back, update copies the
 * current entry into a new model object, and filterDsee lets one kind of connection error through
 * with a warning rather than ending the request.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAdapterStatus;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class AdapterStatusBuilder extends ZapiIterBase<ZapiCluster> {
	private static final Logger LOG = Logger.getLogger(AdapterStatusBuilder.class);

	final static String FC_CONFIG_LIST_INFO = "fc-config-list-info";
	final static String ADAPTER_NAME = "adapter-name";
	final static String ADAPTER_STATUS = "adapter-status";
	final static String NODE_NAME = "node-name";

	/**
	 * The request asks only for adapter-name, adapter-status and node-name under fc-config, which
	 * are the only values that update reads.
	 */
	AdapterStatusBuilder(ZapiCluster parent, ZapiClient client) {
		super(parent, client, RequestBuilder.requestBuilder(FC_CONFIG_LIST_INFO, client.getIteratorMaxRecords())
				.desiredAttrs("fc-config", ADAPTER_NAME, ADAPTER_STATUS, NODE_NAME)
		);
	}

	@Override
	protected boolean filterDsee(DataSourceErrorException dsee) {
		// A node that cannot be reached through mgwd is logged and skipped instead of failing the request
		final String errorMessage = dsee.getMessage();
		// The match ignores case and only needs the phrase to appear somewhere in the message, so
		// text around it does not matter; any other error returns false.
		if (StringUtils.containsIgnoreCase(errorMessage, "RPC: Couldn't make connection [from mgwd on node")) {
			LOG.warn("Failed to query fc-config-list-info: " + errorMessage);
			return true;
		}
		return false;
	}

	@Override
	void update() {
		// A fresh status object is made for every entry, and each of its three fields comes
		// straight from the matching requested attribute.
		final ZapiAdapterStatus adapterStatus = parent.newAdapterStatus();
		adapterStatus.setAdapter(getVal(ADAPTER_NAME));
		adapterStatus.setStatus(getVal(ADAPTER_STATUS));
		adapterStatus.setNode(getVal(NODE_NAME));
		parent.getAdapterStatuses().addUnique(adapterStatus);
	}
}
