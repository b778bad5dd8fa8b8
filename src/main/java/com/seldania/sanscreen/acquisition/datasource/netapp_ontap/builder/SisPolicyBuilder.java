/*
 * Reads sis-policy-get-iter rows into sis policy objects on the cluster, asking only for the
 * sis-policy-info fields that update copies.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiSisPolicy;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

public class SisPolicyBuilder extends ZapiIterBase<ZapiCluster>
{
  static final String SIS_POLICY_GET_ITER = "sis-policy-get-iter";

  SisPolicyBuilder(ZapiCluster cluster, ZapiClient client)
  {
    // Since the path has a single node, each attribute's key is its bare name, which matches what
    // update passes to getVal.
    super(cluster, client,
        RequestBuilder.requestBuilder(SIS_POLICY_GET_ITER, client.getIteratorMaxRecords()).desiredAttrs("sis-policy-info", "vserver", "policy-name",
            "enabled", "comment", "duration", "schedule", "qos-policy")
    );
  }

  @Override
  void update()
  {
    // A new policy is made by the parent cluster for each update call and filled from the current
    // row's values.
    ZapiSisPolicy sisPolicy = parent.newSisPolicy();
    sisPolicy.setVServer(getVal("vserver"));
    sisPolicy.setSisPolicy(getVal("policy-name"));
    // enabled is the only field turned from text into a boolean. The rest are stored as strings.
    sisPolicy.setEnabled(ParseUtils.parseBoolean(getVal("enabled")));
    sisPolicy.setComment(getVal("comment"));
    sisPolicy.setDuration(getVal("duration"));
    sisPolicy.setSchedule(getVal("schedule"));
    sisPolicy.setQosPolicy(getVal("qos-policy"));

    // There is no catch here, unlike in the quota builder, so anything addUnique throws leaves
    // this method.
    parent.getSisPolicies().addUnique(sisPolicy);
  }
}
