/*
 * Models detailed identity and health data for one node as a ZapiCluster child, keyed by uuid
 * rather than by name. checkIntegrity requires only uuid, and only setUuid passes through
 * checkKeyAssign. nodeName is written by setNodeName and read by getName. The other fields hold
 * model, serial number, uptime, a health flag, system id, software version, battery status and
 * environmental failure counts with their messages, and all of them are nullable and unchecked.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiNodeDetail extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {
    @NodeAttribute private String uuid;
    @NodeAttribute private String nodeName;
    @NodeAttribute private String nodeModel;
    @NodeAttribute private String nodeSerialNum;
    /**
     * A boxed Long, so missing uptime stays null; no unit is applied here.
     */
    @NodeAttribute private Long nodeUptime;
    @NodeAttribute private Boolean isHealthy;
    @NodeAttribute private String systemId;
    @NodeAttribute private String ontapVersion;
    @NodeAttribute private String nvramBatteryStatus;
    /**
     * Each failure count is a boxed Long paired with a message string, so a null count means not
     * reported, which is different from a count of zero.
     */
    @NodeAttribute private Long envFailedFanCount;
    @NodeAttribute private String envFailedFanMessage;
    @NodeAttribute private Long envFailedPowerSupplyCount;
    @NodeAttribute private String envFailedPowerSupplyMessage;

    ZapiNodeDetail(ZapiCluster parent) {
        super(ZapiNodeDetail.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        // Only uuid is required, so a detail record can pass this check with no name or model.
        checkDefined(uuid, "uuid");
    }

    @Override
    public String getKey1() {
        // The key is the uuid alone, so two records with the same uuid share a key even if their
        // names differ.
        return getKey(this, uuid);
    }

    @Override
    public String toString() {
        return getKey1();
    }

    /**
     * A plain assignment with no checkKeyAssign, since nodeName is not part of the key.
     */
    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getUuid() {
        return this.uuid;
    }
    public void setUuid(String uuid) {
        // checkKeyAssign receives the label, the current uuid and the new uuid before the field is
        // overwritten.
        checkKeyAssign("uuid", this.uuid, uuid);
        this.uuid = uuid;
    }


    /**
     * Returns nodeName; there is no getNodeName, so the accessor pair is setNodeName and getName.
     */
    public String getName() {
        return this.nodeName;
    }

    public String getNodeModel() {
        return nodeModel;
    }

    public void setNodeModel(String nodeModel) {
        this.nodeModel = nodeModel;
    }

    public String getNodeSerialNum() {
        return nodeSerialNum;
    }

    public void setNodeSerialNum(String nodeSerialNum) {
        this.nodeSerialNum = nodeSerialNum;
    }

    public Long getNodeUptime() {
        return nodeUptime;
    }

    public void setNodeUptime(Long nodeUptime) {
        this.nodeUptime = nodeUptime;
    }

    public Boolean getHealthy() {
        return isHealthy;
    }

    public void setHealthy(Boolean healthy) {
        isHealthy = healthy;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getOntapVersion() {
        return ontapVersion;
    }

    public void setOntapVersion(String ontapVersion) {
        this.ontapVersion = ontapVersion;
    }

    public String getNvramBatteryStatus() {
        return nvramBatteryStatus;
    }

    public void setNvramBatteryStatus(String nvramBatteryStatus) {
        this.nvramBatteryStatus = nvramBatteryStatus;
    }

    public Long getEnvFailedFanCount() {
        return envFailedFanCount;
    }

    public void setEnvFailedFanCount(Long envFailedFanCount) {
        this.envFailedFanCount = envFailedFanCount;
    }

    public String getEnvFailedFanMessage() {
        return envFailedFanMessage;
    }

    public void setEnvFailedFanMessage(String envFailedFanMessage) {
        this.envFailedFanMessage = envFailedFanMessage;
    }

    public Long getEnvFailedPowerSupplyCount() {
        return envFailedPowerSupplyCount;
    }

    public void setEnvFailedPowerSupplyCount(Long envFailedPowerSupplyCount) {
        this.envFailedPowerSupplyCount = envFailedPowerSupplyCount;
    }

    public String getEnvFailedPowerSupplyMessage() {
        return envFailedPowerSupplyMessage;
    }

    public void setEnvFailedPowerSupplyMessage(String envFailedPowerSupplyMessage) {
        this.envFailedPowerSupplyMessage = envFailedPowerSupplyMessage;
    }
}
