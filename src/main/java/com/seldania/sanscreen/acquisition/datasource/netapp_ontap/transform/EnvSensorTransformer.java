/*
 * Builds a Datalake payload with one measurement record per environment sensor of the current
 * collection, carrying only tags: node name, sensor name, discrete state and value, and threshold
 * state. No previous collection is consulted, so no rates are computed and every sensor is
 * reported.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiEnvSensor;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiEnvSensors;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

public class EnvSensorTransformer {

	public EnvSensorTransformer() {
	}

	public static DatalakePayload transformEnvSensors(OntapIntegrationContext ctx) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "environment-sensors-get-iter", ctx.ciTsMs);
		ZapiEnvSensors envSensors = ctx.currentMetrics.getEnvSensors();

		for(ZapiEnvSensor envSensor : envSensors) {
			String nodeName = envSensor.getNode();
			String nodeUuid = ctx.nodeNameToUuid.get(nodeName);
			// The node-name tag is taken straight from the sensor rather than through the node tag
			// helpers used by the counter transformers.
			OntapMeasurementRecord.newMeasurementRecord(ctx,payload)
			.addTag("node-name",envSensor.getNode())
			.addTag("sensor-name",envSensor.getSensorName())
			.addTag("discrete-sensor-state",envSensor.getSensorState())
			.addTag("discrete-sensor-value",envSensor.getSensorValue())
			.addTag("threshold-sensor-state", envSensor.getSensorThresholdState())
			;
		}

		return payload;
	}
}
