/*
 * Carries the six arguments of getVolumeMapAndMaskByPathId as one object;
 * VolumeMapMaskDataRemoteEjbHttpClient fills it through the full constructor, copying each value
 * unchanged, and passes it to RmiHttpClient as the request object.
 */
package com.soltevo.oci.inventory.remote;

class GetVolumeMapAndMaskByPathIdRequestWrapper {
    Long pathId;
    String filter;
    String sortField;
    boolean isDesc;
    int limit;
    int offset;

    public GetVolumeMapAndMaskByPathIdRequestWrapper() {
    }

    public GetVolumeMapAndMaskByPathIdRequestWrapper(Long pathId, String filter, String sortField, boolean isDesc, int limit, int offset) {
        this.pathId = pathId;
        this.filter = filter;
        this.sortField = sortField;
        this.isDesc = isDesc;
        this.limit = limit;
        this.offset = offset;
    }
}
