/*
 * Bundles the virtual machine id with the filter, sort field, sort direction, limit and offset of
 * getVolumeMapAndMaskByVirtualMachineId; the client copies each argument in unchanged and passes
 * it to RmiHttpClient as its request.
 */
package com.soltevo.oci.inventory.remote;

class GetVolumeMapAndMaskByVirtualMachineIdRequestWrapper {
    Long vmId;
    String filter;
    String sortField;
    boolean isDesc;
    int limit;
    int offset;

    public GetVolumeMapAndMaskByVirtualMachineIdRequestWrapper() {
    }

    public GetVolumeMapAndMaskByVirtualMachineIdRequestWrapper(Long vmId, String filter, String sortField, boolean isDesc, int limit, int offset) {
        this.vmId = vmId;
        this.filter = filter;
        this.sortField = sortField;
        this.isDesc = isDesc;
        this.limit = limit;
        this.offset = offset;
    }
}
