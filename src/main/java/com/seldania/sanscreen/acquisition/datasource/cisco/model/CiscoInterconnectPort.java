/*
 * Models one port of an interconnect element as a model child, holding its name, operating mode,
 * index and state, plus a nested set of attached ports. The name is both the port's key and the
 * value checked by checkIntegrity, which requires a valid WWN. The operating mode decides whether
 * the port counts as an inter-switch link port.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable1;

public class CiscoInterconnectPort extends BaseModelChild<CiscoInterconnectElement> implements Keyable1<String> {

    @NodeAttribute
    private String name = null;
    @NodeAttribute
    private FcIfOperMode type = null;
    @NodeAttribute
    private long index = 0;
    @NodeAttribute
    private FcPortState state = null;

    /**
     * Created eagerly with this port as parent, so the set exists even when no attached ports have
     * been recorded.
     */
    @NodeChild
    private final CiscoAttachedPorts attachedPorts = new CiscoAttachedPorts(this);

    CiscoInterconnectPort(CiscoInterconnectElement parent) {
        super(CiscoInterconnectPort.class.getSimpleName(), parent);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FcIfOperMode getType() {
        return type;
    }

    public void setType(FcIfOperMode type) {
        this.type = type;
    }

    /**
     * Only auto, bPort, ePort and tePort give true; a null type or any other mode falls past the
     * switch to the final false.
     */
    public boolean isIslPort() {
        if (type != null) {
            switch (type) {
                case auto:
                case bPort:
                case ePort:
                case tePort:
                    return true;
            }
        }
        return false;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public FcPortState getState() {
        return state;
    }

    public void setState(FcPortState state) {
        this.state = state;
    }

    public CiscoAttachedPorts getAttachedPorts() {
        return attachedPorts;
    }

    /**
     * The new attached port gets this port as parent and only its name set before it is returned.
     */
    public CiscoAttachedPort createAttachedPort(String name) {
        CiscoAttachedPort attachedPort = new CiscoAttachedPort(this);
        attachedPort.setName(name);
        return attachedPort;
    }

    @Override
    public String getKey1() {
        return name;
    }

    @Override
    public void checkIntegrity() throws IntegrityException {

        if (!WwnUtil.isValidWWN(getName())) {
            throw new IntegrityException("Invalid name: " + getName());
        }
    }
}
