/*
 * Models a portset as a child of a ZapiCluster, with five string attributes. Its key is the pair
 * of vServer and name, in that order; getKey1 and toString both return it, and checkIntegrity
 * requires both parts to be defined. Initiator group names and port names are each held as a
 * single string rather than as a list. Every setter stores its value directly, including the
 * setters for the two key fields.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiPortset extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

    @NodeAttribute
    private String vServer;
    @NodeAttribute
    private String name;
    @NodeAttribute
    private String type;
    @NodeAttribute
    private String initiatorGroupNames;
    @NodeAttribute
    private String portsetPortNames;

    ZapiPortset(ZapiCluster parent) {
        super(ZapiPortset.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        checkDefined(vServer, "vserver");
        // The name is checked under the label "portset" rather than "name".
        checkDefined(name, "portset");
    }

    @Override
    public String getKey1() {
        // Because vServer comes first, portsets with the same name in two vservers get two
        // distinct keys.
        return getKey(this, vServer, name);
    }

    @Override
    public String toString() {
        return getKey1();
    }

    public String getVServer() {
        return vServer;
    }

    public void setVServer(String vServer) {
        this.vServer = vServer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInitiatorGroupNames() {
        return initiatorGroupNames;
    }

    public void setInitiatorGroupNames(String initiatorGroupNames) {
        this.initiatorGroupNames = initiatorGroupNames;
    }

    public String getPortsetPortNames() {
        return portsetPortNames;
    }

    public void setPortsetPortNames(String portsetPortNames) {
        this.portsetPortNames = portsetPortNames;
    }
}
