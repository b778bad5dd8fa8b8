/*
 * A reservation against one storage pool holding its pool id and lunCount; the type is fixed as
 * STORAGE_POOL in the constructor, and with no setters both values stay as constructed.
 */
package com.seldania.sanscreen.server.interfaces.data.reservation;

import java.util.Date;

public class StoragePoolReservation extends Reservation {

    private static final long serialVersionUID = 1L;

    private long storagePoolId;
    private int lunCount;

    public StoragePoolReservation(long id, Date creationDate, Date completionDate, long storagePoolId, int lunCount) {
        super(id, creationDate, completionDate, Type.STORAGE_POOL);

        this.storagePoolId = storagePoolId;
        this.lunCount = lunCount;
    }

    public long getStoragePoolId() {
        return storagePoolId;
    }

    public int getLunCount() {
        return lunCount;
    }

}
