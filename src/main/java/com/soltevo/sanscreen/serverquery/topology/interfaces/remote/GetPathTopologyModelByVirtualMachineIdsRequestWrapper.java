/*
 * Bundles a Context with a set of virtual machine ids as the request body of a path-topology
 * query.
 */
package com.soltevo.sanscreen.serverquery.topology.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.data.Context;

import java.util.Set;

class GetPathTopologyModelByVirtualMachineIdsRequestWrapper
{
    Context context;
    Set<Long> vmIds;

    public GetPathTopologyModelByVirtualMachineIdsRequestWrapper()
    {
    }

    /**
     * The set is kept by reference, not copied.
     */
    GetPathTopologyModelByVirtualMachineIdsRequestWrapper( Context context, Set<Long> vmIds )
    {
        this.context = context;
        this.vmIds = vmIds;
    }
}
