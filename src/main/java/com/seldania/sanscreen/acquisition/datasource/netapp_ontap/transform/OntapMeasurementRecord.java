package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNodeDetail;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServer;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.MeasurementRecord;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;

/**
 * A measurement record whose tag and field methods return this type, so calls can be chained.
 */
public class OntapMeasurementRecord extends MeasurementRecord {

	/**
	 * Every record built through this factory starts with the cluster tags.
	 */
	public static OntapMeasurementRecord newMeasurementRecord(OntapIntegrationContext ot, DatalakePayload payload) {
		OntapMeasurementRecord record = new OntapMeasurementRecord(payload);
		record.addClusterTags(ot);
		return record;
	}

	/**
	 * Private, so records can only be created through newMeasurementRecord and always carry
	 * cluster tags.
	 */
	private OntapMeasurementRecord(DatalakePayload payload) {
		super(payload);
	}

	public OntapMeasurementRecord addClusterTags(OntapIntegrationContext ot) {
		return ClusterTransformer.addClusterTags(this, ot);
	}

	public OntapMeasurementRecord addSvmTagsByUuid(OntapIntegrationContext ot, String svmUuid) {
		ZapiVServer vServer = ot.currentMetrics.getVServers().get(svmUuid);
		return SvmTransformer.addSvmTags(this, vServer);
	}

	public OntapMeasurementRecord addSvmTagsByName(OntapIntegrationContext ot, String svmName) {
		String svmUuid = ot.svmNameToUuid.get(svmName);
		// An SVM name with no known uuid leaves the record unchanged and still returns it, so a
		// chain keeps going.
		return svmUuid == null ? this : SvmTransformer.addSvmTags(this, ot.currentMetrics.getVServers().get(svmUuid));
	}

	public OntapMeasurementRecord addSvmTagsByUuid(ZapiVServer vServer) {
		return SvmTransformer.addSvmTags(this, vServer);
	}

	public OntapMeasurementRecord addNodeTagsByUuid(OntapIntegrationContext ot, String nodeUuid) {
		ZapiNodeDetail zapiNode = ot.nodeDetailByUuid(nodeUuid);
		return SystemNodeTransformer.addNodeTags(this, zapiNode);
	}

	public OntapMeasurementRecord addNodeTagsByName(OntapIntegrationContext ot, String nodeName) {
		ZapiNodeDetail zapiNode = ot.nodeDetailByName(nodeName);
		return SystemNodeTransformer.addNodeTags(this, zapiNode);
	}

	// return types narrowed to OntapMeasurementRecord from MeasurementRecord
	// so callers can chain calls
	@Override
	public OntapMeasurementRecord addTag(String key, String val) {
		super.addTag(key, val);
		return this;
	}

	@Override
	public OntapMeasurementRecord addField(String key, Number val) {
		super.addField(key, val);
		return this;
	}

	@Override
	public OntapMeasurementRecord addField(String key, Numeric val) {
		super.addField(key, val);
		return this;
	}
}
