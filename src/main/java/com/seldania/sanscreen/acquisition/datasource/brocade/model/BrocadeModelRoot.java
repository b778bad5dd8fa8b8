/*
 * Root of the Brocade model tree, holding at most one BrocadeInstance, which createInstance builds
 * and which is marshalled as the root's only child. checkIntegrity needs createInstance to have
 * run first. It then walks the physical fabric and every virtual fabric down to their switches and
 * ports, and stops at the first missing WWN it finds.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema.BaseModelRoot;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

public class BrocadeModelRoot extends BaseModelRoot {
    private BrocadeInstance instance;

    public BrocadeInstance getInstance() {
        return instance;
    }

    public BrocadeModelRoot() throws SchemaException {
    }

    /**
     * A second call throws, so the root always keeps the instance that was created first.
     */
    public BrocadeInstance createInstance(String ip) throws SchemaException {
        if (instance != null) {
            throw new SchemaException("ROOT Type requires only one instance of BrocadeInstance");
        }
        instance = new BrocadeInstance(this, ip);
        return instance;
    }

    @Override
    public void addAttributesAndChildren() throws SchemaException {
        addMarshalingChild(instance);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        if (instance == null) {
            throw new IntegrityException("Must have a Brocade instance!");
        }
        checkFabrics();
    }

    /**
     * Built from the instance IP, so createInstance must have run before this is called.
     */
    @Override
    public String getKeyString() {
        return instance.getIp().toString();
    }

    /**
     * Checks run in this order: a virtual-fabric-enabled instance with no virtual fabrics fails
     * first. The physical fabric is checked next, when present. Then each virtual fabric must have
     * its own WWN before its switch and ports are checked.
     */
    private void checkFabrics() throws IntegrityException {
        if (instance.isVirtualFabricEnabled() && instance.getVirtualFabrics().isEmpty()) {
            throw new IntegrityException("Brocade instance has no fabrics! (virtual fabrics = true)!");
        }
        if (instance.getPhysicalFabric() != null) {
            checkSwitch(instance.getPhysicalFabric());
        }
        for (BrocadeVSAN fabric : instance.getVirtualFabrics().values()) {
            if (fabric.getWwn() == null) {
                throw new IntegrityException("Fabric wwn is unknown!");
            }
            checkSwitch(fabric);
        }
    }

    private void checkSwitch(BrocadeFabric fabric) throws IntegrityException {
        BrocadeSwitch aSwitch = fabric.getSwitch();
        if (aSwitch.getWwn() == null) {
            throw new IntegrityException("Switch wwn is unknown!");
        }
        checkPorts(aSwitch);
    }

    private void checkPorts(BrocadeSwitch aSwitch) throws IntegrityException {
        for (BrocadePort port : aSwitch.getPorts().values()) {
            if (port.getWwn() == null) {
                throw new IntegrityException("Port wwn is unknown!");
            }
        }
    }
}
