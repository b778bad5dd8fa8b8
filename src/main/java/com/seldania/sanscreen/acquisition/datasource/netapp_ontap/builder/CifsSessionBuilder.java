/*
 * Lists CIFS sessions through cifs-session-get-iter and stores each record as a ZapiCifsSession on
 * the cluster. filterDsee logs a warning and returns true for every DataSourceErrorException from
 * that query, and update maps each record's attributes onto a new session object.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCifsSession;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import org.apache.log4j.Logger;

public class CifsSessionBuilder extends ZapiIterBase<ZapiCluster> {
	private static final Logger LOG = Logger.getLogger(CifsSessionBuilder.class);
	
	static final String CIFS_SESSION_GET_ITER = "cifs-session-get-iter";
	
	CifsSessionBuilder(ZapiCluster parent, ZapiClient client) {
		super(parent, client, 
			RequestBuilder.requestBuilder(CIFS_SESSION_GET_ITER, client.getIteratorMaxRecords()).desiredAttrs(
					"cifs-session",
				    "address",
				    "connection-id",
				    "continuously-available",
				    "session-id",
				    "unix-user",
				    "vserver",
				    "windows-user"));
	}
	
	@Override
	protected boolean filterDsee(DataSourceErrorException dsee) {
		final String errorMessage = dsee.getMessage();
		LOG.warn("Failed to query " + CIFS_SESSION_GET_ITER + ": " + errorMessage);
		return true;
	}

	@Override
	void update() {
		ZapiCifsSession cifsSession = parent.newCifsSession();
		cifsSession.setAddress(getVal("address"));
		// connection-id is parsed to a long, while continuously-available and the remaining fields
		// stay strings.
		cifsSession.setConnectionId(ParseUtils.parseLong(getVal("connection-id")));
		cifsSession.setContinuouslyAvailable(getVal("continuously-available"));
		cifsSession.setSessionId(getVal("session-id"));
		cifsSession.setUnixUser(getVal("unix-user"));
		cifsSession.setVserver(getVal("vserver"));
		cifsSession.setWindowsUser(getVal("windows-user"));
		parent.getCifsSessions().addUnique(cifsSession);
	}
}
