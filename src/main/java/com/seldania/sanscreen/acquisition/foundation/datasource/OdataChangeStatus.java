package com.seldania.sanscreen.acquisition.foundation.datasource;

/**
 * Status of a new odata compared with the last processed one.
 * <p/>
 * NO_CHANGE New odata is the same as the last processed one
 * <p/>
 * DYNAMIC_DATA_CHANGE_ONLY New odata contains changes only in dynamic elements
 * <p/>
 * FULL_CHANGE New odata contains configuration changes
 * <p/>
 * ERROR New odata contains errors
 */
public enum OdataChangeStatus
{
    /**
     * Reordering the constants changes their ordinal values.
     */
    NO_CHANGE,
    DYNAMIC_DATA_CHANGE_ONLY,
    FULL_CHANGE,
    ERROR
}
