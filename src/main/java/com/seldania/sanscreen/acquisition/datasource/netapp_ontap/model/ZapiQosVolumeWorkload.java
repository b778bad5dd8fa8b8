/*
 * Holds one volume QoS workload as a child of a ZapiCluster, keyed by uuid alone through getKey1
 * and toString, with checkIntegrity requiring uuid. It records the workload's name, volume,
 * vServer and workload class as strings with plain getters and setters. Every setter assigns its
 * value directly, including the setter for the key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiQosVolumeWorkload extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

    @NodeAttribute
    private String uuid;

    @NodeAttribute
    private String name;

    @NodeAttribute
    private String volume;

    @NodeAttribute
    private String vServer;

    @NodeAttribute
    private String workloadClass;

    @NodeAttribute
    private Long lastKnownAccessTime;

    ZapiQosVolumeWorkload(ZapiCluster parent) {
        super(ZapiQosVolumeWorkload.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {

        checkDefined(uuid, "uuid");

    }

    @Override
    public String getKey1() {
        // With uuid as the only key part, two workloads on the same volume but with different
        // uuids remain separate entries.
        return getKey(this, uuid);
    }

    @Override
    public String toString() {
        return getKey1();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        // A plain assignment, so setting it again changes the key that getKey1 reports.
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getvServer() {
        return vServer;
    }

    public void setvServer(String vServer) {
        this.vServer = vServer;
    }

    public String getWorkloadClass() {
        return workloadClass;
    }

    public void setWorkloadClass(String workloadClass) {
        this.workloadClass = workloadClass;
    }

}
