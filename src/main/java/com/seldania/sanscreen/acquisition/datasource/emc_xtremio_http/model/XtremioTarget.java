/*
 * Holds one front-end port (target) of an XtremIO controller and its @NodeAttribute fields, set
 * through plain setters. It reaches the owning cluster by walking up the parent chain, and
 * resolves its target group by looking up groupId in that cluster's target groups.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;

public class XtremioTarget extends XtremioBase<XtremioController> {

    /**
     * -1 until set, so index 0 stays a real port.
     */
    @NodeAttribute
    private int portIndex = -1;
    @NodeAttribute
    private String portAddress = null;
    @NodeAttribute
    private XtremioPortType portType = null;
    @NodeAttribute
    private XtremioPortState portState = null;
    @NodeAttribute
    private String portStateRaw = null;
    @NodeAttribute
    private String portSpeed = null;
    @NodeAttribute
    private String driverVersion = null;
    @NodeAttribute
    private Long groupId = null;

    XtremioTarget(XtremioController parent) {
        // The node type passed up is the simple class name, "XtremioTarget".
        super(XtremioTarget.class.getSimpleName(), parent);
    }

    public XtremioCluster getCluster() {
        // Walks three parent links up from the controller. Every link must be set, or this throws
        // NullPointerException; getGroup depends on it.
        return getParent().getParent().getParent();
    }

    //
    //  Target-specific attributes
    //

    public int getPortIndex() {
        return portIndex;
    }

    public void setPortIndex(int portIndex) {
        this.portIndex = portIndex;
    }

    public String getPortAddress() {
        return portAddress;
    }

    public void setPortAddress(String portAddress) {
        this.portAddress = portAddress;
    }

    public XtremioPortType getPortType() {
        return portType;
    }

    public void setPortType(XtremioPortType portType) {
        this.portType = portType;
    }

    public boolean isFcPort() {
        // Identity comparison on the enum, so a null port type gives false.
        return getPortType() == XtremioPortType.FC;
    }

    public XtremioPortState getPortState() {
        return portState;
    }

    public void setPortState(XtremioPortState portState) {
        this.portState = portState;
    }

    public String getPortStateRaw() {
        return portStateRaw;
    }

    public void setPortStateRaw(String portStateRaw) {
        this.portStateRaw = portStateRaw;
    }

    public String getPortSpeed() {
        return portSpeed;
    }

    public void setPortSpeed(String portSpeed) {
        this.portSpeed = portSpeed;
    }

    public String getDriverVersion() {
        return driverVersion;
    }

    public void setDriverVersion(String driverVersion) {
        this.driverVersion = driverVersion;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public XtremioTargetGroup getGroup() {
        // A null groupId returns null without touching the cluster. Otherwise the cluster must be
        // reachable, and the result is whatever the target groups collection holds under that id.
        if (groupId != null) {
            return getCluster().getTargetGroups().get(groupId);
        }
        return null;
    }
}
