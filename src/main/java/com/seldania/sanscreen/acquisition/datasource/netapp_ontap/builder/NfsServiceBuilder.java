/*
 * Reads the NFS access flag and vserver of each nfs-service-get-iter record into a ZapiNfsService
 * on the parent cluster.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNfsService;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

public class NfsServiceBuilder extends ZapiIterBase<ZapiCluster> {

	static final String NFS_SERVICE_GET_ITER = "nfs-service-get-iter";

	NfsServiceBuilder(ZapiCluster cluster, ZapiClient client) {
		super(cluster, client,
				RequestBuilder.requestBuilder(NFS_SERVICE_GET_ITER, client
								.getIteratorMaxRecords())
						.desiredAttrs("nfs-info", "is-nfs-access-enabled", "vserver"));
	}

	@Override
	void update() {
		ZapiNfsService nfsService = parent.newNfsService();
		// The flag string becomes a boolean through ParseUtils.parseBoolean; the vserver stays a
		// plain string.
		nfsService.setNfsAccessEnabled(ParseUtils.parseBoolean(getVal("is-nfs-access-enabled")));
		nfsService.setvServer(getVal("vserver"));
		// Added through addUnique rather than the plain add used by the other builders shown here.
		parent.getNfsServices().addUnique(nfsService);
	}

}
