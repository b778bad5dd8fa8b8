/*
 * Collects member devices keyed by member SymKey; add returns true only when put reports no
 * earlier member under that key, otherwise the new one replaces it.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixMemberDevices extends NodeMap<SymmetrixInstance, SymmetrixMemberDevice.SymKey, SymmetrixMemberDevice> {

    protected SymmetrixMemberDevices(SymmetrixInstance parent) {
        super(parent);
    }

    @Override
    public boolean add(SymmetrixMemberDevice member) {
        // The member is stored under its own key.
        return put(member.getKey(), member) == null;
    }
}
