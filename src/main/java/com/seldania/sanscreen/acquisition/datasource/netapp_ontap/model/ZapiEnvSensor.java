/*
 * Holds one environmental sensor reading of a cluster node as a child of ZapiCluster, with state,
 * value and threshold state kept as strings. The key pairs nodeName and sensorName: checkIntegrity
 * requires both, under the labels "node" and "sensor", and getKey1 and toString return the
 * combined key. Every setter, including those for the two key fields, assigns directly.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

/**
 * Representation of a environment sensor object in ZAPI XML.
 */
public class ZapiEnvSensor extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

    @NodeAttribute
    private String nodeName;         // KEY
    @NodeAttribute
    private String sensorName;       // KEY
    @NodeAttribute
    private String sensorState;
    /**
     * Kept as text, so callers that need a number must parse it themselves.
     */
    @NodeAttribute
    private String sensorValue;
    @NodeAttribute
    private String sensorThresholdState;

    ZapiEnvSensor(final ZapiCluster parent) {
        super(ZapiEnvSensor.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        checkDefined(nodeName, "node");
        checkDefined(sensorName, "sensor");
    }

    @Override
    public String getKey1() {
        // Both the node name and the sensor name enter the key, so one sensor name can recur
        // across nodes.
        return getKey(this, nodeName, sensorName);
    }

    @Override
    public String toString() {
        return getKey1();
    }

    /**
     * Reads nodeName; this getter and its setter are named getNode and setNode rather than after
     * the field.
     */
    public String getNode() {
        return this.nodeName;
    }

    public void setNode(final String nodeName) {
        this.nodeName = nodeName;
    }

    public String getSensorName() {
        return this.sensorName;
    }

    public void setSensorName(final String sensorName) {
        this.sensorName = sensorName;
    }

    public String getSensorState() {
        return this.sensorState;
    }

    public void setSensorState(final String sensorState) {
        this.sensorState = sensorState;
    }

    public String getSensorValue() {
        return this.sensorValue;
    }

    public void setSensorValue(final String sensorValue) {
        this.sensorValue = sensorValue;
    }

    public String getSensorThresholdState() {
        return this.sensorThresholdState;
    }

    public void setSensorThresholdState(final String sensorThresholdState) {
        this.sensorThresholdState = sensorThresholdState;
    }
}
