/*
 * Models one inter-switch link under a BrocadeSwitch parent and writes it out as XML attributes.
 * Only code in this package can create a link, through the package-private constructor; callers
 * then fill remote domain, remote port and state through setters. The link's key holds only the
 * local port. Marshalling writes the parent's attributes first, then the local port, remote port
 * and state.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * Inter-switch link on a switch, identified only by its local port. Two links reported on the same
 * local port share one key.
 */
public class BrocadeISL extends XMLNode<BrocadeSwitch> {

    /**
     * The remote fields stay null until their setters run; the setters take int, so once a value
     * is set it can never be null again.
     */
    private Integer remoteDomain;
    private Integer remotePort;
    private String state;
    /**
     * Final and built once in the constructor, so the key's equality and hash cannot change during
     * the link's life.
     */
    private final Key key;

    public Integer getLocalPort() {
        return key.localPort;
    }

    public Integer getRemoteDomain() {
        return remoteDomain;
    }

    public void setRemoteDomain(int remoteDomain) {
        this.remoteDomain = remoteDomain;
    }

    public Integer getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public Key getKey() {
        return key;
    }

    BrocadeISL(BrocadeSwitch parent, int localPort) {
        super(parent, "BrocadeISL");
        key = new Key(localPort);
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        // Runs first, so the inherited attributes come before this link's own.
        super.marshallAttributes(writer);
        addAttribute(writer, "LocalPort", getLocalPort());
        addAttribute(writer, "RemotePort", getRemotePort());
        addAttribute(writer, "State", getState());
    }

    /**
     * Equality, hash and ordering all use localPort alone. For example, port 7 hashes to 7.
     */
    public static class Key implements com.seldania.sanscreen.acquisition.schema.Key<Key> {

        private final int localPort;

        public Key(int localPort) {
            this.localPort = localPort;
        }

        @Override
        public String toString() {
            return String.valueOf(localPort);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Uses an exact class match, so an instance of a subclass of Key never equals a plain
            // Key.
            if (o == null || getClass() != o.getClass()) return false;

            Key key = (Key) o;

            return localPort == key.localPort;

        }

        @Override
        public int hashCode() {
            return localPort;
        }

        @Override
        public int compareTo(Key o) {
            // Orders by local port, ascending, so port 3 sorts before port 12.
            return localPort - o.localPort;
        }

    }
}
