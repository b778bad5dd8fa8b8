/*
 * Records one accessor of a file share, an initiator string with its permission string, and links
 * back to the share by its id rather than by an object reference. It is a setter-filled holder
 * without its own equals or hashCode.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.nas;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;

/**
 * class representing accessors of a file share
 * ShareInitiator is one specific accessor with its permissions
 *
 */
public class ShareInitiator extends HistoryObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * reverse reference to share
     */
    private Long shareId;

    /**
     * defines an initiator
     */
    private String initiator;

    /**
     * associated privileges
     */
    private String permission;


    /**
     * Null until setShareId runs, since the id is boxed.
     */
    public Long getShareId() {
        return shareId;
    }

    public void setShareId(Long shareId) {
        this.shareId = shareId;
    }

    public String getInitiator() {
        return initiator;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    @Override
    public String toString() {
        // Lists shareId last and omits the fields of HistoryObject.
        return "ShareInitiator{" +
                "initiator='" + initiator + '\'' +
                ", permission='" + permission + '\'' +
                ", shareId=" + shareId +
                '}';
    }
}
