/*
 * Reads environment sensor rows for a cluster and turns each into a ZapiEnvSensor with node,
 * sensor name, discrete state and value, and threshold state. It can be built from a PerfContext
 * or directly from a cluster and client. Its filterDsee returns true for retrieval errors whose
 * message contains "invalid operation" in any letter case, marking them as errors to ignore.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiEnvSensor;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import org.apache.commons.lang3.StringUtils;

public class EnvSensorIntegrationBuilder extends ZapiIterBase<ZapiCluster> {

    //API
    public static final String ENVIRONMENT_SENSORS_GET_ITER = "environment-sensors-get-iter";

    //Attributes
    public static final String NODE_NAME = "node-name";
    public static final String SENSOR_NAME = "sensor-name";
    public static final String DISCRETE_STATE = "discrete-sensor-state";
    public static final String DISCRETE_VALUE = "discrete-sensor-value";
    public static final String THRESHOLD_STATE = "threshold-sensor-state";

    public EnvSensorIntegrationBuilder(PerfContext perfContext) {
        // Takes the cluster and client from the PerfContext.
        this(perfContext.cluster, perfContext.client);
    }

    public EnvSensorIntegrationBuilder(ZapiCluster parent, ZapiClient client) {
        super(parent, client,
                RequestBuilder.requestBuilder(ENVIRONMENT_SENSORS_GET_ITER, client.getIteratorMaxRecords())
                        .desiredAttrs("environment-sensors-info", DISCRETE_STATE, DISCRETE_VALUE, NODE_NAME, SENSOR_NAME, THRESHOLD_STATE));
    }

    @Override
    protected boolean filterDsee(DataSourceErrorException dsee) {
        // ignore "invalid operation" retrieval errors
        if (DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE.equals(dsee.getType()) &&
                StringUtils.containsIgnoreCase(dsee.getMessage(), "invalid operation")) {
            return true;
        }

        return false;
    }

    @Override
    void update() {
        // Each row creates a new sensor with no working object, because the request has no nested
        // elements to collect.
        ZapiEnvSensor envSensor = parent.newEnvSensor();
        envSensor.setSensorState(getVal(DISCRETE_STATE));
        envSensor.setSensorValue(getVal(DISCRETE_VALUE));
        envSensor.setNode(getVal(NODE_NAME));
        envSensor.setSensorName(getVal(SENSOR_NAME));
        envSensor.setSensorThresholdState(getVal(THRESHOLD_STATE));
        parent.getEnvSensors().addUnique(envSensor);
    }
}
