/*
 * Collects netgroup file entries from netgroups-file-get-iter into the parent cluster's file
 * netgroup configs. It does this only when the expansion flag given to the constructor is true;
 * otherwise build does nothing. Each record becomes a ZapiFileNetgroupConfig built in update.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFileNetgroupConfig;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a NetgroupFile object that collects the netgroup file config entries.
 * Each entry records its vserver, netgroup-name, and host name (or member netgroup when no host is set).
 *
 */
public class NetgroupFileBuilder extends ZapiIterBase<ZapiCluster> {

    static final String NETGROUPS_FILE_GET_ITER = "netgroups-file-get-iter";
    /**
     * Fixed at construction. When it is false, build returns before super.build, so the parent's
     * file netgroup list is left untouched.
     */
    private final boolean isNetgroupFileExpansion;


	public NetgroupFileBuilder(ZapiCluster parent, ZapiClient client, boolean isNetgroupFileExpansion) {
		// Four attributes are requested under netgroups-file-config-info, and update reads exactly
		// those four keys.
		super(parent, client,
				RequestBuilder.requestBuilder(NETGROUPS_FILE_GET_ITER, client.getIteratorMaxRecords())
						.desiredAttrs("netgroups-file-config-info", "host", "member-netgroup", "netgroup-name", "vserver"));
		this.isNetgroupFileExpansion = isNetgroupFileExpansion;
	}
	
	@Override
	void build() throws DataSourceErrorException {
		if (!isNetgroupFileExpansion) {
			return;
		}
		super.build();
	}

	@Override
	void update() {
		ZapiFileNetgroupConfig netgroupConfig = parent.newFileNetgroupConfig();
		String host = getVal("host");
		netgroupConfig.setHost(host);
		String memberNetgroup = getVal("member-netgroup");
		netgroupConfig.setMemberNetgroup(memberNetgroup);
		netgroupConfig.setNetgroupName(getVal("netgroup-name"));
		netgroupConfig.setvServer(getVal("vserver"));
		// StringUtils.isEmpty treats both null and "" as empty. With host "" and member-netgroup
		// "ng1", hostOrGroup becomes "ng1". With host "h1", it becomes "h1" whatever the member
		// netgroup is.
		String hostOrGroup = StringUtils.isEmpty(host) ? memberNetgroup : host;
		netgroupConfig.setHostOrGroup(hostOrGroup);
		parent.getFileNetgroupConfigs().add(netgroupConfig);
	}

}
