/*
 * Bundles the source id with the filter, sort field, sort direction, limit and offset of
 * getVolumeMapAndMaskBySourceId; the client copies each argument in unchanged and hands the object
 * to RmiHttpClient as its request.
 */
package com.soltevo.oci.inventory.remote;

class GetVolumeMapAndMaskBySourceIdRequestWrapper {
    Long sourceId;
    String filter;
    String sortField;
    boolean isDesc;
    int limit;
    int offset;

    public GetVolumeMapAndMaskBySourceIdRequestWrapper() {
    }

    public GetVolumeMapAndMaskBySourceIdRequestWrapper(Long sourceId, String filter, String sortField, boolean isDesc, int limit, int offset) {
        this.sourceId = sourceId;
        this.filter = filter;
        this.sortField = sortField;
        this.isDesc = isDesc;
        this.limit = limit;
        this.offset = offset;
    }
}
