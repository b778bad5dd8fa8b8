/*
 * Builds datalake measurement records for an ONTAP cluster that carry cluster, SVM and node tags.
 * The factory is the only shown way to create one, and it always adds the cluster tags first. The
 * tag helpers then resolve an SVM or node from the integration context and hand the record to the
 * matching transformer. Each method returns an OntapMeasurementRecord, so calls can be chained.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNodeDetail;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServer;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.MeasurementRecord;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;

public class OntapMeasurementRecord extends MeasurementRecord {

	public static OntapMeasurementRecord newMeasurementRecord(OntapIntegrationContext ctx, DatalakePayload payload) {
		OntapMeasurementRecord record = new OntapMeasurementRecord(payload);
		record.addClusterTags(ctx);
		return record;
	}

	/**
	 * Private, so records are obtained through newMeasurementRecord and start with cluster tags.
	 */
	private OntapMeasurementRecord(DatalakePayload payload) {
		super(payload);
	}

	public OntapMeasurementRecord addClusterTags(OntapIntegrationContext ctx) {
		return ClusterTransformer.addClusterTags(this, ctx);
	}

	/**
	 * The vServer found here may be null for an unknown uuid, and it is passed to addSvmTags
	 * without a check.
	 */
	public OntapMeasurementRecord addSvmTagsByUuid(OntapIntegrationContext ctx, String svmUuid) {
		ZapiVServer vServer = ctx.currentMetrics.getVServers().get(svmUuid);
		return SvmTransformer.addSvmTags(this, vServer);
	}

	/**
	 * Unlike the uuid variant, an unknown SVM name leaves the record untouched instead of calling
	 * addSvmTags.
	 */
	public OntapMeasurementRecord addSvmTagsByName(OntapIntegrationContext ctx, String svmName) {
		String svmUuid = ctx.svmNameToUuid.get(svmName);
		return svmUuid == null ? this : SvmTransformer.addSvmTags(this, ctx.currentMetrics.getVServers().get(svmUuid));
	}

	public OntapMeasurementRecord addSvmTagsByUuid(ZapiVServer vServer) {
		return SvmTransformer.addSvmTags(this, vServer);
	}

	/**
	 * Node detail is resolved through the context; the name variant below differs only in which
	 * lookup it uses.
	 */
	public OntapMeasurementRecord addNodeTagsByUuid(OntapIntegrationContext ctx, String nodeUuid) {
		ZapiNodeDetail zapiNode = ctx.nodeDetailByUuid(nodeUuid);
		return SystemNodeTransformer.addNodeTags(this, zapiNode);
	}

	public OntapMeasurementRecord addNodeTagsByName(OntapIntegrationContext ctx, String nodeName) {
		ZapiNodeDetail zapiNode = ctx.nodeDetailByName(nodeName);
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
