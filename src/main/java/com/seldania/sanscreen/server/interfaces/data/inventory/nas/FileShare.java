/*
 * Describes a file share by its path and name, the internal volume or qtree it sits on, flags for
 * internal volume, shared and oplocks, and its status and security type. Only the implicit default
 * constructor exists, so it is filled through setters, and unset ids are null and unset flags
 * false. equals and hashCode cover the same nine fields on top of HistoryObject's versions, and
 * toString prints them all.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.nas;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;

/**
 * Class representing a file share.
 * 
 */
public class FileShare extends HistoryObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;
    private Long internalVolumeId;
    private Long qtreeId;

    private String name;
    /**
     * Boolean fields carry an is prefix while their accessors follow bean naming:
     * isInternalVolume() and setInternalVolume(), likewise for shared and oplocks.
     */
    private boolean isInternalVolume;
    private boolean isShared;
    private String status;

    private String securityType;
    private boolean isOplocksEnabled;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getInternalVolumeId() {
        return internalVolumeId;
    }

    public void setInternalVolumeId(Long internalVolumeId) {
        this.internalVolumeId = internalVolumeId;
    }

    public Long getQtreeId() {
        return qtreeId;
    }

    public void setQtreeId(Long qtreeId) {
        this.qtreeId = qtreeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isInternalVolume() {
        return isInternalVolume;
    }

    public void setInternalVolume(boolean internalVolume) {
        isInternalVolume = internalVolume;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSecurityType() {
        return securityType;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }

    public boolean isOplocksEnabled() {
        return isOplocksEnabled;
    }

    public void setOplocksEnabled(boolean oplocksEnabled) {
        isOplocksEnabled = oplocksEnabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The null and class checks run before HistoryObject's equals, so the parent is only asked
        // about a non-null object of exactly this class; a subclass instance never matches.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        FileShare fileShare = (FileShare) o;

        // The primitive flags are compared before the boxed ids and strings, so a mismatch there
        // returns without any equals call.
        if (isInternalVolume != fileShare.isInternalVolume) {
            return false;
        }
        if (isOplocksEnabled != fileShare.isOplocksEnabled) {
            return false;
        }
        if (isShared != fileShare.isShared) {
            return false;
        }
        // Each boxed or string field uses the same null-safe test: both null match, one null
        // fails, otherwise equals decides; for Long ids this compares values, so two separate Long
        // objects holding 5 match.
        if (internalVolumeId != null ? !internalVolumeId.equals(fileShare.internalVolumeId)
                : fileShare.internalVolumeId != null) {
            return false;
        }
        if (qtreeId != null ? !qtreeId.equals(fileShare.qtreeId) : fileShare.qtreeId != null) {
            return false;
        }

        if (name != null ? !name.equals(fileShare.name) : fileShare.name != null) {
            return false;
        }

        if (path != null ? !path.equals(fileShare.path) : fileShare.path != null) {
            return false;
        }
        if (securityType != null ? !securityType.equals(fileShare.securityType)
                : fileShare.securityType != null) {
            return false;
        }
        if (status != null ? !status.equals(fileShare.status) : fileShare.status != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the parent hash with all nine fields that equals compares, multiplying by 31 at
        // each step; null references and false flags add 0 and true flags add 1. Flipping isShared
        // alone changes the result by 31^3 = 29791, since three more steps follow it.
        int result = super.hashCode();
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (internalVolumeId != null ? internalVolumeId.hashCode() : 0);
        result = 31 * result + (qtreeId != null ? qtreeId.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (isInternalVolume ? 1 : 0);
        result = 31 * result + (isShared ? 1 : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (securityType != null ? securityType.hashCode() : 0);
        result = 31 * result + (isOplocksEnabled ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the nine share fields only; nothing from HistoryObject is included.
        return "FileShare{" + "path='" + path + '\'' + ", internalVolumeId=" + internalVolumeId
                + ", qtreeId='" + qtreeId + '\'' + ", name='" + name + '\'' + ", isInternalVolume="
                + isInternalVolume + ", isShared=" + isShared + ", status='" + status + '\''
                + ", securityType='" + securityType + '\'' + ", isOplocksEnabled="
                + isOplocksEnabled + '}';
    }
}
