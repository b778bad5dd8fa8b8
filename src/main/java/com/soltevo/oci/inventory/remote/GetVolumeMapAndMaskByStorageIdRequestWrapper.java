/*
 * Bundles the storage id with the filter, sort field, sort direction, limit and offset of
 * getVolumeMapAndMaskByStorageId; the client copies each argument in unchanged and hands the
 * object to RmiHttpClient as its request.
 */
package com.soltevo.oci.inventory.remote;

class GetVolumeMapAndMaskByStorageIdRequestWrapper {
    Long storageId;
    String filter;
    String sortField;
    boolean isDesc;
    int limit;
    int offset;

    public GetVolumeMapAndMaskByStorageIdRequestWrapper() {
    }

    public GetVolumeMapAndMaskByStorageIdRequestWrapper(Long storageId, String filter, String sortField, boolean isDesc, int limit, int offset) {
        this.storageId = storageId;
        this.filter = filter;
        this.sortField = sortField;
        this.isDesc = isDesc;
        this.limit = limit;
        this.offset = offset;
    }
}
