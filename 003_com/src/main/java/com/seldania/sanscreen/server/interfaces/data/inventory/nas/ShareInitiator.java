/*
 * A persistent entity pairing one initiator with the permission it holds on a share, referenced by
 * shareId. All three values are stored as given with no checks, and the boxed shareId may be null.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.nas;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;

import javax.persistence.Entity;

@Entity
public class ShareInitiator extends HistoryObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Links to the share by id rather than by object reference, so loading the share itself is
     * left to the caller.
     */
    private Long shareId;
    private String initiator;
    private String permission;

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
        return "ShareInitiator{" +
               "initiator='" + initiator + '\'' +
               ", permission='" + permission + '\'' +
               ", shareId=" + shareId +
               '}';
    }
}
