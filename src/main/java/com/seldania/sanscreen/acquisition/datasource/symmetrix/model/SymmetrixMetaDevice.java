/*
 * Models a meta head device that owns a map of member devices. createMemberDevice only builds a
 * member bound to this head; addMemberDevice must then store it here and register it in the
 * instance's member index. Thin provisioning set on the head is copied to the members present at
 * that moment, and members are marshalled under a MemberDevices element only when the map is
 * non-empty.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

/**
 * A meta (head) device holding its member devices.
 */
public class SymmetrixMetaDevice extends SymmetrixDevice {
    private final SymmetrixMemberDevices memberDevices;

    SymmetrixMetaDevice(SymmetrixInstance parent, String name) {
        super(parent, name, MetaType.Head);
        // The member map is parented to the Symmetrix instance, the same parent this device has.
        memberDevices = new SymmetrixMemberDevices(parent);
    }

    public SymmetrixMemberDevices getMemberDevices() {
        return memberDevices;
    }

    public SymmetrixMemberDevice createMemberDevice(String name) {
        return new SymmetrixMemberDevice(this, name);
    }

    public void addMemberDevice(SymmetrixMemberDevice member) {
        memberDevices.add(member);
        getParent().addMemberDeviceToIndex(member);
    }

    @Override
    public void setThinProvisioned(boolean thinProvisioned) {
        super.setThinProvisioned(thinProvisioned);
        //meta members can be thin provisioned
        for (SymmetrixMemberDevice member : memberDevices.values()) {
            member.setThinProvisioned(thinProvisioned);
        }
    }


    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        super.marshallChildren(writer, tabs);

        if (!memberDevices.isEmpty()) {
            addAllChildrenUnderNode(writer, "MemberDevices", memberDevices.values(), tabs);
        }
    }
}
