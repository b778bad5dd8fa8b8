/*
 * Models an access gateway under a fabric. Its WWN is fixed at construction inside a Key, while
 * name, IP, firmware and the local flag are set afterwards and written as XML attributes. The
 * Key's equality, hash and ordering all use only the WWN, so a collection keyed by it holds at
 * most one gateway per WWN.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class BrocadeAccessGateway extends XMLNode<BrocadeFabric> {
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WWN getWwn() {
        return key.wwn;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    private final Key key;

    private String ip;
    private String firmware;
    private boolean local;
    private String name;


    /**
     * Package-private, so gateways are built inside the model package with their fabric as parent,
     * and their WWN is fixed for life.
     */
    BrocadeAccessGateway(BrocadeFabric parent, WWN wwn) {
        super(parent, "BrocadeAccessGateway");
        this.key = new Key(wwn);
    }

    @Override
    public Key getKey() {
        return this.key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        // Inherited attributes are written first, then Name, WWN, IP, Firmware and Local, in that
        // order.
        super.marshallAttributes(writer);
        addAttribute(writer, "Name", getName());
        addAttribute(writer, "WWN", getWwn());
        addAttribute(writer, "IP", getIp());
        addAttribute(writer, "Firmware", getFirmware());
        addAttribute(writer, "Local", isLocal());
    }


    /**
     * equals and hashCode accept a null WWN, but toString and compareTo dereference it and throw
     * NullPointerException in that case.
     */
    public static class Key implements com.seldania.sanscreen.acquisition.schema.Key<BrocadeAccessGateway.Key> {
        private final WWN wwn;

        public Key(WWN wwn) {
            this.wwn = wwn;
        }

        @Override
        public String toString() {
            return wwn.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BrocadeAccessGateway.Key key = (BrocadeAccessGateway.Key) o;

            if (wwn != null ? !wwn.equals(key.wwn) : key.wwn != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return wwn != null ? wwn.hashCode() : 0;
        }

        @Override
        public int compareTo(BrocadeAccessGateway.Key o) {
            return wwn.compareTo(o.wwn);
        }
    }
}
