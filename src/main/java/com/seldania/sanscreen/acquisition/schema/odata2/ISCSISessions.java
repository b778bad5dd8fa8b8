/*
 * A NodeMap of an ISCSINode's sessions keyed by ISCSISessionKey.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ISCSISessions extends NodeMap<ISCSINode, ISCSISession.ISCSISessionKey, ISCSISession> {


    ISCSISessions(ISCSINode parent) {
        super(parent);
    }

    /**
     * add is routed to NodeMap's addIfAbsent instead of the inherited add, and that call's result
     * is returned unchanged.
     */
    @Override
    public boolean add(ISCSISession iscsiSession) {
        return addIfAbsent(iscsiSession);
    }
}
