/*
 * Builds a datalake "policy_group" payload with one measurement record for each QoS policy-group
 * instance that has a previous row to compare with. Each record is tagged by node name and group
 * name and carries ops, throughput and latency for the read, write, other and total categories,
 * except total latency. When the group's QoS definition is found by uuid, the record also gets SVM
 * tags, resolved from the vServer name through ctx.svmNameToUuid, plus pgid and max-throughput
 * tags.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQosPolicyGroup;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQosPolicyGroups;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

import org.apache.commons.lang3.StringUtils;

/**
 * Policy Group Transformer
 */
public class PolicyGroupTransformer extends OntapPerfTransformerBase {
  /**
   * Tag key holding the policy group name.
   */
  public static final String POLICY_GROUP_NAME = "policy_group_name";

  public static final String TOTAL_THROUGHPUT = "total_throughput";
  public static final String READ_THROUGHPUT = "read_throughput";
  public static final String WRITE_THROUGHPUT = "write_throughput";
  public static final String OTHER_THROUGHPUT = "other_throughput";

  public static DatalakePayload transformPolicyGroups(final OntapIntegrationContext ctx) {
    final DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "policy_group", ctx.ciTsMs);

    final ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "policy_group");
    // QoS definitions keyed by uuid, matched against each row's key1.
    final ZapiQosPolicyGroups qosPolicyGroups = ctx.currentMetrics.getQosPolicyGroups();
    for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "policy_group")) {
      final RowCompare rowCompare = getRowCompare(currentRow, previousRows);
      // Rows without a previous partner produce no record.
      if (rowCompare.hasNoCompare()) {
        continue;
      }

      final String policyGroupUuid = currentRow.getKey1();
      final String policyGroupName = currentRow.getName();
      // Nodes are tagged by name here, not by uuid as in the path and processor payloads.
      final OntapMeasurementRecord policyGroupRecord = OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
        .addNodeTagsByName(ctx, rowCompare.getValue("node_name"))
        .addTag(POLICY_GROUP_NAME, policyGroupName)
        .addField("read_ops", rate(rowCompare, "read_ops"))
        .addField("write_ops", rate(rowCompare, "write_ops"))
        .addField("other_ops", rate(rowCompare, "other_ops"))
        .addField("total_ops", rate(rowCompare, "total_ops"))
        .addField(READ_THROUGHPUT, rate(rowCompare, "read_data"))
        .addField(WRITE_THROUGHPUT, rate(rowCompare, "write_data"))
        .addField(OTHER_THROUGHPUT, rate(rowCompare, "other_data"))
        .addField(TOTAL_THROUGHPUT, rate(rowCompare, "total_data"))
        .addField("read_latency", latency(rowCompare, "read_latency", "read_ops"))
        .addField("write_latency", latency(rowCompare, "write_latency", "write_ops"))
        .addField("other_latency", latency(rowCompare, "other_latency", "other_ops"));

      // The QoS definition is optional; without it the record keeps only the node and name tags
      // and the counter fields.
      final ZapiQosPolicyGroup policyGroup = qosPolicyGroups.get(policyGroupUuid);
      if (policyGroup != null) {
        final String svmName = policyGroup.getvServer();
        // SVM tags are added only when the definition names a vServer; the uuid is resolved
        // through the context's name map.
        if (!StringUtils.isEmpty(svmName)) {
          final String svmUuid = ctx.svmNameToUuid.get(svmName);
          policyGroupRecord.addSvmTagsByUuid(ctx, svmUuid);
        }
        // Copies QoS settings onto the record as tags.
        policyGroupRecord.addTag("pgid", policyGroup.getPgid());
        policyGroupRecord.addTag("max-throughput", policyGroup.getMaxThroughput());
        policyGroupRecord.addTag("max-throughput", policyGroup.getMaxThroughput());
      }
    }
    return payload;
  }
}
