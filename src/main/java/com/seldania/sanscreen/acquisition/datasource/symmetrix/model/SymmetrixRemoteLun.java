/*
 * Models a LUN seen through a remote SAN port as an XML node under its SymmetrixSanPort, written
 * out as attributes only. Its composite key embeds the owning port's key, so the LUN's identity
 * and ordering depend on which port it belongs to. The lun number is fixed at construction, while
 * the lun WWN is filled in afterwards through its setter.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * Model class for Remote luns.
 * These are like symmetrix device except that they are for remote SAN port.
 */
public class SymmetrixRemoteLun extends XMLNode<SymmetrixSanPort> {
    private final SymmetrixRemoteLunKey symmetrixRemoteLunKey;
    private final String lunNumber;

    /**
     * Left null until setLunWwn is called; it should be set before
     * SymmetrixSanPort.addSymmetrixRemoteLun runs, since that method reads it to index the LUN by
     * WWN.
     */
    private String lunWwn;


    SymmetrixRemoteLun(SymmetrixSanPort parent, String remotePortWwn, String deviceNumber, String localDirector, String localPort, String lunNumber) {
        super(parent, "SymmetrixRemoteLun");
        // The key is built from parent.getKey(), so the parent port must already have its key; the
        // lun number stays outside the key and has no effect on identity or ordering.
        this.symmetrixRemoteLunKey = new SymmetrixRemoteLunKey(parent.getKey(), remotePortWwn, deviceNumber, localDirector, localPort);
        this.lunNumber = lunNumber;

    }

    @Override
    protected void marshallAttributes(final Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "remotePortWwn", symmetrixRemoteLunKey.remotePortWwn);
        addAttribute(writer, "localDirector", symmetrixRemoteLunKey.localDirector);
        addAttribute(writer, "localPort", symmetrixRemoteLunKey.localPort);
        addAttribute(writer, "deviceNumber", symmetrixRemoteLunKey.deviceNumber);
        addAttribute(writer, "lunNumber", lunNumber);
        // Writes the current lun WWN, which is still null if setLunWwn was never called.
        addAttribute(writer, "lunWwn", lunWwn);
    }

    @Override
    public SymmetrixRemoteLunKey getKey() {
        return symmetrixRemoteLunKey;
    }

    public String getLunNumber() {
        return lunNumber;
    }

    /**
     * Method to get the wwn of remote lun.
     */
    public String getLunWwn() {
        return lunWwn;
    }

    /**
     * Used to set the lun wwn of remote lun.
     */
    public void setLunWwn(final String lunWwn) {
        this.lunWwn = lunWwn;
    }

    /**
     * Identity of a remote LUN made of the owning port key, remote port WWN, device number, local
     * director and local port; lun number and lun WWN play no part. It is declared as an inner
     * class, so each instance also holds a reference to an enclosing SymmetrixRemoteLun.
     */
    public class SymmetrixRemoteLunKey implements Key<SymmetrixRemoteLunKey> {
        private final SymmetrixSanPort.SymSanPortKey parentKey;
        private final String remotePortWwn;
        private final String deviceNumber;
        private final String localDirector;
        private final String localPort;

        public SymmetrixRemoteLunKey(final SymmetrixSanPort.SymSanPortKey parentKey, String remotePortWwn, String deviceNumber, String localDirector, String localPort) {
            this.parentKey = parentKey;
            this.remotePortWwn = remotePortWwn;
            this.deviceNumber = deviceNumber;
            this.localDirector = localDirector;
            this.localPort = localPort;
        }

        public String getRemotePortWwn() {
            return remotePortWwn;
        }

        public String getDeviceNumber() {
            return deviceNumber;
        }

        public String getLocalDirector() {
            return localDirector;
        }

        public String getLocalPort() {
            return localPort;
        }

        /**
         * Compares field by field and returns the first difference: parent port key, then remote
         * port WWN, device number, local director and finally local port. For example, two keys on
         * the same port and remote WWN with device numbers "00A1" and "00B2" are ordered by device
         * number alone, giving a negative result. The string fields are dereferenced directly, so
         * a null in any compared field throws NullPointerException.
         */
        @Override
        public int compareTo(final SymmetrixRemoteLunKey otherRemoteLunKey) {
            if (this == otherRemoteLunKey) {
                return 0;
            }

            if (!parentKey.equals(otherRemoteLunKey.parentKey)) {
                return parentKey.compareTo(otherRemoteLunKey.parentKey);
            }

            if (!remotePortWwn.equals(otherRemoteLunKey.remotePortWwn)) {
                return remotePortWwn.compareTo(otherRemoteLunKey.remotePortWwn);
            }

            if (!deviceNumber.equals(otherRemoteLunKey.deviceNumber)) {
                return deviceNumber.compareTo(otherRemoteLunKey.deviceNumber);
            }

            if (!localDirector.equals(otherRemoteLunKey.localDirector)) {
                return localDirector.compareTo(otherRemoteLunKey.localDirector);
            }

            return localPort.compareTo(otherRemoteLunKey.localPort);
        }

        @Override
        public String toString() {
            return parentKey.toString() + ": remote_port_wwn:" + remotePortWwn + ": device_number: " + deviceNumber
                    + ": local_director: " + localDirector + ": local_port: " + localPort;
        }
    }
}
