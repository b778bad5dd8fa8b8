/*
 * Converts the EMS messages of the current collection into a log ingestion payload named
 * ems-message-get-iter, with one LogMessageRecord per message and no comparison with an earlier
 * collection. Each record gets fixed keys for time, source, type, event text, both severities,
 * message name, cluster and node identity and sequence number. These are followed by one key per
 * message parameter. The node UUID is looked up from the message's node name in ctx.nodeNameToUuid
 * and is used both in the source string and as its own key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiEmsMessage;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiEmsMessageParam;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiEmsMessageParams;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiEmsMessages;
import com.seldania.sanscreen.acquisition.integration.schema.logingestion.LogIngestionPayload;
import com.seldania.sanscreen.acquisition.integration.schema.logingestion.LogMessageRecord;

public class EmsMessageTransformer {

	public static final String LOG_TYPE_KEY = "type";
	public static final String LOG_TYPE_KEY_VALUE = "ontapems";
	public static final String LOG_MESSAGE_KEY = "message";
	public static final String LOG_SOURCE_KEY = "source";
	public static final String LOG_TIMESTAMP_KEY = "timestamp";

	public static final String EMS_SOURCE_KEY = "ems_source";
	public static final String EMS_MESSAGE_TYPE_KEY = "ems_message_type"; 

	public static final String CLUSTER_UUID_KEY = "cluster_uuid";
	public static final String NODE_UUID_KEY = "node_uuid";

	public static final String EMS_SEVERITY_KEY = "ems_severity";
	public static final String SEQ_NUM_KEY = "seq_num";

	/**
	 * Keeps parameter keys apart from the fixed keys: a parameter named severity is stored under
	 * param.severity, not severity.
	 */
	private static final String PARAMETER_PREFIX = "param.";


	public static LogIngestionPayload transformEmsMessages(OntapEmsContext ctx) {
		LogIngestionPayload payload = new LogIngestionPayload("ems-message-get-iter");
		ZapiEmsMessages emsMessages = ctx.currentMetrics.getEmsMessages();
		for(ZapiEmsMessage emsMessage : emsMessages) {
			String nodeName = emsMessage.getNode();
			String nodeUuid = ctx.nodeNameToUuid.get(nodeName);

			// Builds a semicolon-terminated source string; for cluster UUID C and node UUID N it
			// reads agent:EmsCollector;cluster:C;node:N; and if the node lookup gave null, append
			// writes the text null in its place.
			StringBuilder source = new StringBuilder();
			source.append("agent:EmsCollector;")
			.append("cluster:").append(ctx.clusterUuid).append(";")
			.append("node:").append(nodeUuid).append(";");

			LogMessageRecord emsMessageRecord = new LogMessageRecord(payload);
			emsMessageRecord.putKeyValue(LOG_TIMESTAMP_KEY,emsMessage.getTime());
			emsMessageRecord.putKeyValue(LOG_SOURCE_KEY, source.toString());
			emsMessageRecord.putKeyValue(LOG_TYPE_KEY,LOG_TYPE_KEY_VALUE); // Type Ontap EMS Message
			emsMessageRecord.putKeyValue(LOG_MESSAGE_KEY,emsMessage.getEvent());
			emsMessageRecord.putKeyValue("severity", emsMessage.getSeverity());
			emsMessageRecord.putKeyValue(EMS_SEVERITY_KEY, emsMessage.getEmsSeverity());
			emsMessageRecord.putKeyValue(EMS_MESSAGE_TYPE_KEY, emsMessage.getMessageName());
			emsMessageRecord.putKeyValue(EMS_SOURCE_KEY,emsMessage.getSource());

			emsMessageRecord.putKeyValue(CLUSTER_UUID_KEY,ctx.clusterUuid);
			emsMessageRecord.putKeyValue(NODE_UUID_KEY, nodeUuid);
			// The raw node name is kept next to its UUID, so the message still names its node when
			// the lookup finds nothing.
			emsMessageRecord.putKeyValue("node",emsMessage.getNode());

			emsMessageRecord.putKeyValue(SEQ_NUM_KEY,emsMessage.getSeqNum());

			// Extract Message level params into the additional attributes
			ZapiEmsMessageParams params = emsMessage.getEmsMessageParams();
			// Parameters go in after the fixed keys; a message without parameters gets none of the
			// param. keys.
			for(ZapiEmsMessageParam param : params) {
				emsMessageRecord.putKeyValue(PARAMETER_PREFIX + param.getName(), param.getValue());
			}

			payload.addMessageRecord(emsMessageRecord);
		}
		return payload;
	}
}
