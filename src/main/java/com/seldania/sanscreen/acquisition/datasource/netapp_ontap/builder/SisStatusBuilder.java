/*
 * Reads sis-get-iter rows into sis status objects on the cluster, one per update call, asking only
 * for the sis-status-info fields copied below.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiSisStatus;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

public class SisStatusBuilder extends ZapiIterBase<ZapiCluster>
{
  static final String SIS_GET_ITER = "sis-get-iter";

  SisStatusBuilder(ZapiCluster cluster, ZapiClient client)
  {
    // A single-node path means that attribute keys such as path and state are bare names, which is
    // how update looks them up.
    super(cluster, client,
        RequestBuilder.requestBuilder(SIS_GET_ITER, client.getIteratorMaxRecords()).desiredAttrs("sis-status-info", "vserver", "path", "state",
            "status", "type", "is-compression-enabled", "is-inline-compression-enabled")
    );
  }

  @Override
  void update()
  {
    ZapiSisStatus sisStatus = parent.newSisStatus();
    sisStatus.setVServer(getVal("vserver"));
    // The response field path is stored as the volume path.
    sisStatus.setVolumePath(getVal("path"));
    sisStatus.setState(getVal("state"));
    sisStatus.setStatus(getVal("status"));
    sisStatus.setType(getVal("type"));
    // The two compression flags are the only fields parsed into booleans. State, status and type
    // stay as text.
    sisStatus.setCompressionEnabled(ParseUtils.parseBoolean(getVal("is-compression-enabled")));
    sisStatus.setInlineCompressionEnabled(ParseUtils.parseBoolean(getVal("is-inline-compression-enabled")));

    // There is no catch here, so anything addUnique throws on a repeated status propagates to the
    // caller.
    parent.getSisStatuses().addUnique(sisStatus);
  }
}
