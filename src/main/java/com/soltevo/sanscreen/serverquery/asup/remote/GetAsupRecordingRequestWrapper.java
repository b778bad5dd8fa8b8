/*
 * Holds the seven arguments of getAsupRecording as one request body object.
 */
package com.soltevo.sanscreen.serverquery.asup.remote;

import com.seldania.sanscreen.types.ObjectType;

import java.util.Set;

class GetAsupRecordingRequestWrapper
{
    String title;
    String description;
    String clientIp;
    ObjectType objectType;
    Set<Long> selectedObjectIds;
    byte[] screenshotJpg;
    String clientMetadata;

    /**
     * Leaves every field null.
     */
    public GetAsupRecordingRequestWrapper()
    {
    }

    /**
     * The set and byte array are kept by reference, not copied, so changes the caller makes before
     * the request is sent show in it.
     */
    GetAsupRecordingRequestWrapper(String title, String description, String clientIp, ObjectType objectType, Set<Long> selectedObjectIds, byte[] screenshotJpg, String clientMetadata)
    {
        this.title = title;
        this.description = description;
        this.clientIp = clientIp;
        this.objectType = objectType;
        this.selectedObjectIds = selectedObjectIds;
        this.screenshotJpg = screenshotJpg;
        this.clientMetadata = clientMetadata;
    }
}
