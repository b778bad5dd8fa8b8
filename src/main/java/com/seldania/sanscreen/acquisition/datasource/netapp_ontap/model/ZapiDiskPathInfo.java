/*
 * Holds one access path of a disk as a child node of ZapiDisk, with initiator and target ports,
 * switch ports, LUN number and owning node kept as @NodeAttribute fields. Its key combines
 * initiatorPortName and targetWwpn, so one disk can hold several paths that differ by either port.
 * Both key setters pass the old and new value to checkKeyAssign before storing; the other setters
 * store directly.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiDiskPathInfo extends XmlChildNode<ZapiDisk> implements ZapiXmlNode {

    @NodeAttribute
    private String initiatorPortName;   // KEY
    @NodeAttribute
    private String targetWwpn;          // KEY
    @NodeAttribute
    private String arrayName;
    @NodeAttribute
    private String diskPort;
    @NodeAttribute
    private String diskPortName;
    @NodeAttribute
    private String diskUuid;
    @NodeAttribute
    private String initiatorSideSwitchPort;
    /**
     * Stays null until setLun is called.
     */
    @NodeAttribute
    private Long lun;
    @NodeAttribute
    private String lunPathUseState;
    @NodeAttribute
    private String node;
    @NodeAttribute
    private String targetSideSwitchPort;
    @NodeAttribute
    private Long targetPortGroupNum;

    /**
     * Public, unlike the ZapiDisk and ZapiDiskShareInfo constructors; ZapiDisk.newPathInfo calls
     * it with the disk as parent.
     */
    public ZapiDiskPathInfo(final ZapiDisk parent) {
        super(ZapiDiskPathInfo.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        // Only the initiator port name is checked here; targetWwpn is part of the key but is not
        // checked by this method.
        checkDefined(initiatorPortName, "initiator port name");
    }

    @Override
    public String getKey1() {
        // Builds the key from the initiator port name and then the target WWPN.
        return getKey(this, initiatorPortName, targetWwpn);
    }

    public String getInitiatorPortName() {
        return initiatorPortName;
    }

    public void setInitiatorPortName(final String initiatorPortName) {
        // Uses the same label, "initiator port name", as checkIntegrity.
        checkKeyAssign("initiator port name", this.initiatorPortName, initiatorPortName);
        this.initiatorPortName = initiatorPortName;
    }

    public String getTargetWwpn() {
        return targetWwpn;
    }

    public void setTargetWwpn(final String targetWwpn) {
        // Same old-versus-new check as the initiator port, applied before the target WWPN is
        // stored.
        checkKeyAssign("target wwpn", this.targetWwpn, targetWwpn);
        this.targetWwpn = targetWwpn;
    }

    public String getArrayName() {
        return arrayName;
    }

    public void setArrayName(String arrayName) {
        this.arrayName = arrayName;
    }

    public String getDiskPort() {
        return diskPort;
    }

    public void setDiskPort(String diskPort) {
        this.diskPort = diskPort;
    }

    public String getDiskPortName() {
        return diskPortName;
    }

    public void setDiskPortName(String diskPortName) {
        this.diskPortName = diskPortName;
    }

    public String getDiskUuid() {
        return diskUuid;
    }

    public void setDiskUuid(String diskUuid) {
        this.diskUuid = diskUuid;
    }

    public String getInitiatorSideSwitchPort() {
        return initiatorSideSwitchPort;
    }

    public void setInitiatorSideSwitchPort(String initiatorSideSwitchPort) {
        this.initiatorSideSwitchPort = initiatorSideSwitchPort;
    }

    public Long getLun() {
        return lun;
    }

    public void setLun(Long lun) {
        this.lun = lun;
    }

    public String getLunPathUseState() {
        return lunPathUseState;
    }

    public void setLunPathUseState(String lunPathUseState) {
        this.lunPathUseState = lunPathUseState;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getTargetSideSwitchPort() {
        return targetSideSwitchPort;
    }

    public void setTargetSideSwitchPort(String targetSideSwitchPort) {
        this.targetSideSwitchPort = targetSideSwitchPort;
    }

    public Long getTargetPortGroupNum() {
        return targetPortGroupNum;
    }

    public void setTargetPortGroupNum(Long targetPortGroupNum) {
        this.targetPortGroupNum = targetPortGroupNum;
    }
}
