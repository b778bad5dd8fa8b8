/*
 * Bundles the volume id with the filter, sort field, sort direction, limit and offset of
 * getVolumeMapAndMaskByVolumeId; the client copies each argument in unchanged and hands the object
 * to RmiHttpClient as its request.
 */
package com.soltevo.oci.inventory.remote;

class GetVolumeMapAndMaskByVolumeIdRequestWrapper {
    Long volumeId;
    String filter;
    String sortField;
    boolean isDesc;
    int limit;
    int offset;

    public GetVolumeMapAndMaskByVolumeIdRequestWrapper() {
    }

    public GetVolumeMapAndMaskByVolumeIdRequestWrapper(Long volumeId, String filter, String sortField, boolean isDesc, int limit, int offset) {
        this.volumeId = volumeId;
        this.filter = filter;
        this.sortField = sortField;
        this.isDesc = isDesc;
        this.limit = limit;
        this.offset = offset;
    }
}
