/*
 * Lists open CIFS session files through cifs-session-file-get-iter and stores each record as a
 * ZapiCifsSessionFile on the cluster. Like the session builder, filterDsee logs every
 * DataSourceErrorException as a warning and returns true.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCifsSessionFile;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import org.apache.log4j.Logger;

public class CifsSessionFileBuilder extends ZapiIterBase<ZapiCluster> {
	private static final Logger LOG = Logger.getLogger(CifsSessionFileBuilder.class);
	
	static final String CIFS_SESSION_FILE_GET_ITER = "cifs-session-file-get-iter";
	
	CifsSessionFileBuilder(ZapiCluster parent, ZapiClient client) {
		super(parent, client, 
			RequestBuilder.requestBuilder(CIFS_SESSION_FILE_GET_ITER, client.getIteratorMaxRecords()).desiredAttrs(
				    "cifs-session-file",
				    "connection-id",
				    "file-id",
				    "share",
				    "vserver",
				    "session-id"));
	}
	
	@Override
	protected boolean filterDsee(DataSourceErrorException dsee) {
		final String errorMessage = dsee.getMessage();
		LOG.warn("Failed to query " + CIFS_SESSION_FILE_GET_ITER + ": " + errorMessage);
		return true;
	}

	@Override
	void update() {
		ZapiCifsSessionFile cifsSessionFile = parent.newCifsSessionFile();
		// connection-id and file-id are parsed to longs; share, vserver and session-id are kept as
		// strings.
		cifsSessionFile.setConnectionId(ParseUtils.parseLong(getVal("connection-id")));
		cifsSessionFile.setFileId(ParseUtils.parseLong(getVal("file-id")));
		cifsSessionFile.setShare(getVal("share"));
		cifsSessionFile.setVserver(getVal("vserver"));
		cifsSessionFile.setSessionId(getVal("session-id"));
		parent.getCifsSessionFiles().addUnique(cifsSessionFile);
	}
}
