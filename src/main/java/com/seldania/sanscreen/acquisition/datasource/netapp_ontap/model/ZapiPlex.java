/*
 * Models a plex under a ZapiAggrStatusInfo: a name that serves as its key, an online flag, and a
 * ZapiRaidGroups set. Raid groups are made in two ways: createAndAddRaidGroup names a new group
 * and adds it through addUnique, while newRaidGroup only constructs a group parented to this plex
 * and leaves adding it to the caller.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiPlex extends XmlChildNode<ZapiAggrStatusInfo> implements ZapiXmlNode {
    @NodeAttribute
    private String name;

    @NodeAttribute
    private Boolean isOnline;

    @NodeChild
    ZapiRaidGroups raidGroups = new ZapiRaidGroups(this);

    ZapiPlex(ZapiAggrStatusInfo parent) {
        super(ZapiPlex.class.getSimpleName(), parent);
    }


    @Override
    public void checkIntegrity() throws IntegrityException {
        checkDefined(name,"name");
    }

    @Override
    public String getKey1() {
        return getKey(this, name);
    }

    @Override
    public String toString() {
        return getKey1();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        checkKeyAssign("name", this.name, name);
        this.name = name;
    }


    /**
     * Returns the Boolean object, so null means the flag was never set.
     */
    public Boolean getOnline() {
        return isOnline;
    }

    public void setOnline(Boolean online) {
        isOnline = online;
    }

    public ZapiRaidGroups getRaidGroups() {
        return raidGroups;
    }

    public ZapiRaidGroup createAndAddRaidGroup(String name) {
        ZapiRaidGroup raidGroup = new ZapiRaidGroup(this);
        // The name is set before addUnique, so the group's name, which it uses as its key, is
        // already in place when the set receives it.
        raidGroup.setName(name);
        raidGroups.addUnique(raidGroup);
        return raidGroup;
    }

    public ZapiRaidGroup newRaidGroup () {
        return new ZapiRaidGroup(this);
    }

}
