/*
 * A Port whose parent is a HostAdapter; getHostAdapter simply returns that parent.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

public class HostPort extends Port<HostAdapter> {

    HostPort(HostAdapter parent, String wwn) {
        super(parent, wwn);
    }

    public HostAdapter getHostAdapter() {
        return getParent();
    }

}
