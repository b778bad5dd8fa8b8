/*
 * Holds one adaptive QoS policy group as a child of a ZapiCluster, with ten string attributes,
 * including IOPS figures and a block size kept as raw strings. Its key is uuid alone: getKey1 uses
 * it and checkIntegrity requires it. Both uuid and vserver pass through checkKeyAssign when set,
 * though only uuid is part of the key, and the other setters store their values as given. The
 * constructor is public, so code outside the package can also create these.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiQosAdaptivePolicyGroup extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

    @NodeAttribute
    String pgid;
    @NodeAttribute
    String uuid;
    @NodeAttribute
    String vserver;
    @NodeAttribute
    String policyGroup;
    @NodeAttribute
    String expectedIops;
    @NodeAttribute
    String expectedIopsAllocation;
    @NodeAttribute
    String peakIops;
    @NodeAttribute
    String peakIopsAllocation;
    @NodeAttribute
    String absoluteMinIops;
    @NodeAttribute
    String blockSize;

    public ZapiQosAdaptivePolicyGroup(ZapiCluster parent) {
        super(ZapiQosAdaptivePolicyGroup.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        // Required

        checkDefined(uuid, "uuid");
    }

    @Override
    public String getKey1() {
        // The key is uuid only, so two groups with the same uuid in different vservers share one
        // key.
        return getKey(this, uuid);
    }

    public String getPgid() {
        return pgid;
    }

    public void setPgid(String pgid) {
        this.pgid = pgid;
    }

    public String getPolicyGroup() {
        return policyGroup;
    }

    public void setPolicyGroup(String policyGroup) {
        this.policyGroup = policyGroup;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        // The current uuid is handed to checkKeyAssign before the field is overwritten, so a
        // second assignment can be compared with the first.
        checkKeyAssign("uuid", this.uuid, uuid);
        this.uuid = uuid;
    }

    public String getVserver() {
        return vserver;
    }

    public void setVserver(String vserver) {
        // The label "vserver" and the prior value go to checkKeyAssign before the field is
        // overwritten, the same guard the key field gets.
        checkKeyAssign("vserver", this.vserver, vserver);
        this.vserver = vserver;
    }

    public String getExpectedIops() {
        return expectedIops;
    }

    public void setExpectedIops(String expectedIops) {
        this.expectedIops = expectedIops;
    }

    public String getExpectedIopsAllocation() {
        return expectedIopsAllocation;
    }

    public void setExpectedIopsAllocation(String expectedIopsAllocation) {
        this.expectedIopsAllocation = expectedIopsAllocation;
    }

    public String getPeakIops() {
        return peakIops;
    }

    public void setPeakIops(String peakIops) {
        this.peakIops = peakIops;
    }

    public String getPeakIopsAllocation() {
        return peakIopsAllocation;
    }

    public void setPeakIopsAllocation(String peakIopsAllocation) {
        this.peakIopsAllocation = peakIopsAllocation;
    }

    public String getAbsoluteMinIops() {
        return absoluteMinIops;
    }

    public void setAbsoluteMinIops(String absoluteMinIops) {
        this.absoluteMinIops = absoluteMinIops;
    }

    public String getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(String blockSize) {
        this.blockSize = blockSize;
    }

}
