/*
 * Collects aggregate metrics the way its parent class does, but takes the perf ids from
 * getPerfIdsFromModel on the context's cluster for objectName.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import java.util.List;

public class AggrIntegrationBuilder extends AggrMetricsBuilder {
	public AggrIntegrationBuilder(PerfContext perfContext) {
		super(perfContext);
	}
	@Override
	List<String> getPerfIds() {
		return getPerfIdsFromModel(perfContext.cluster, objectName);
	}

}
