/*
 * Value key that identifies a NAS Share by its name, the id of its file share and its protocol.
 * equals, hashCode and toString use all three fields.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.TechnologyType;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.nas.Share;

import java.util.Objects;

/**
 * Identifies a NAS share by its name, file share and protocol.
 */
public class ShareKey extends Key<Share> {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final Long fileShareId;
    /**
     * The protocol is part of the identity, so one share name on the same file share gives a
     * different key for each TechnologyType.
     */
    private final TechnologyType protocol;

    public ShareKey(String name, Long fileShareId, TechnologyType protocol) {
        super(Share.class);
        this.name = name;
        this.fileShareId = fileShareId;
        this.protocol = protocol;
    }

    public String getName() {
        return name;
    }

    public Long getFileShareId() {
        return fileShareId;
    }

    public TechnologyType getProtocol() {
        return protocol;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ShareKey)) return false;
        ShareKey that = (ShareKey) o;
        // Names are compared exactly, with case kept. A null in any field matches only a null in
        // the same field.
        return Objects.equals(name, that.name) && Objects.equals(fileShareId, that.fileShareId) && Objects.equals(protocol, that.protocol);
    }

    @Override
    public int hashCode() {
        // Objects.hash over name, fileShareId and protocol, the same fields equals compares.
        return Objects.hash(name, fileShareId, protocol);
    }

    @Override
    public String toString() {
        return "ShareKey{" + "name=" + name + ", " + "fileShareId=" + fileShareId + ", " + "protocol=" + protocol + '}';
    }
}
