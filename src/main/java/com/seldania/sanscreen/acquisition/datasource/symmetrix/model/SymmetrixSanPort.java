/*
 * Represents a Symmetrix SAN port under a SymmetrixInstance, keyed by instance key, port WWN,
 * local director and local port, and owning a map of the remote LUNs reached through it.
 * createSymmetrixRemoteLun only builds a LUN; the LUN joins the model when it is passed to
 * addSymmetrixRemoteLun, which also registers it in two lookup indexes on the parent instance.
 * When marshalled, the port writes its key fields and vendor as attributes and nests its remote
 * LUNs under a SymmetrixRemoteLuns element.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class SymmetrixSanPort extends XMLNode<SymmetrixInstance> {

    private final String vendor;
    private final SymSanPortKey sanPortKey;
    /**
     * Created during field initialisation, after super but before sanPortKey is assigned, so the
     * SymmetrixRemoteLuns constructor receives this while getKey() still returns null.
     */
    private final SymmetrixRemoteLuns symmetrixRemoteLuns = new SymmetrixRemoteLuns(this);


    SymmetrixSanPort(final SymmetrixInstance parent, final String portWwn, final String localDirector,
                            final String localPort, final String vendor) {
        super(parent, "SymmetrixSanPort");
        this.sanPortKey = new SymSanPortKey(parent.getKey(), portWwn, localDirector, localPort);
        this.vendor = vendor;
    }

    /**
     * Only constructs the LUN with this port as parent and stores it nowhere; the caller sets its
     * lun WWN and then passes it to addSymmetrixRemoteLun.
     */
    public SymmetrixRemoteLun createSymmetrixRemoteLun(final String remotePortWwn, final String deviceNumber, final String localDirector, final String localPort, final String lunNumber) {
        return new SymmetrixRemoteLun(this, remotePortWwn, deviceNumber, localDirector, localPort, lunNumber);
    }

    @Override
    public SymSanPortKey getKey() {
        return sanPortKey;
    }

    public String getPortWwn() {
        return getKey().getPortWwn();
    }

    public String getLocalDirector() {
        return getKey().getLocalDirector();
    }

    public String getLocalPort() {
        return getKey().getLocalPort();
    }

    @Override
    protected void marshallAttributes(final Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "portWwn", sanPortKey.portWwn);
        addAttribute(writer, "localDirector", sanPortKey.localDirector);
        addAttribute(writer, "localPort", sanPortKey.localPort);
        addAttribute(writer, "vendor", vendor);
    }

    @Override
    protected void marshallChildren(final Writer writer, final int tabs) throws IOException, SchemaException {
        // The SymmetrixRemoteLuns wrapper element is left out entirely when the port has no remote
        // LUNs.
        if (!symmetrixRemoteLuns.isEmpty()) {
            addAllChildrenUnderNode(writer, "SymmetrixRemoteLuns", symmetrixRemoteLuns.values(), tabs);
        }
    }

    /**
     * Add a remote Symmetrix lun to the system.
     */
    public void addSymmetrixRemoteLun(final SymmetrixRemoteLun remoteLun) {
        // The padded number serves only as the parent's lookup key; the LUN's own key keeps the
        // device number exactly as given.
        String deviceNumber = padWithZero(remoteLun.getKey().getDeviceNumber());

        // The WWN index takes whatever getLunWwn returns at this moment, so a WWN set after this
        // call is not reflected there.
        getParent().addRemoteLunByDeviceName(deviceNumber, remoteLun);
        getParent().addRemoteLunByLunWwn(remoteLun.getLunWwn(), remoteLun);

        symmetrixRemoteLuns.add(remoteLun);
    }

    /**
     * Left-pads the given device number with zeros to four characters.
     */
    private String padWithZero(final String deviceNumber) {
        // Pads by length: "1A" becomes "001A" and "7" becomes "0007", while values of four or more
        // characters come back unchanged; a null argument throws NullPointerException at length().
        if(deviceNumber.length() == 3) {
            return "0"+deviceNumber;
        }
        if(deviceNumber.length() == 2) {
            return "00"+deviceNumber;
        }
        if(deviceNumber.length() == 1) {
            return "000"+deviceNumber;
        }
        return deviceNumber;
    }

     /**
      * Immutable identity of a SAN port; equals, hashCode and compareTo all use the same four
      * fields.
      */
     public static final class SymSanPortKey implements Key<SymSanPortKey> {
        private final SymmetrixInstance.SymKey symmetrixInstanceKey;
        private final String portWwn;
        private final String localDirector;
        private final String localPort;

        public SymSanPortKey(final SymmetrixInstance.SymKey symmetrixInstanceKey, final String portWwn,
                                final String localDirector, final String localPort) {
            this.symmetrixInstanceKey = symmetrixInstanceKey;
            this.portWwn = portWwn;
            this.localDirector = localDirector;
            this.localPort = localPort;
        }

        public SymmetrixInstance.SymKey getSymmetrixInstanceKey() {
            return symmetrixInstanceKey;
        }

        public String getPortWwn() {
            return portWwn;
        }

        public String getLocalDirector() {
            return localDirector;
        }

        public String getLocalPort() {
            return localPort;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof SymSanPortKey)) {
                return false;
            }

            SymSanPortKey that = (SymSanPortKey) o;

            // Each string field is dereferenced directly, so a null field throws
            // NullPointerException instead of returning false.
            if (!localDirector.equals(that.localDirector)) {
                return false;
            }
            if (!localPort.equals(that.localPort)) {
                return false;
            }
            if (!portWwn.equals(that.portWwn)) {
                return false;
            }
            if (!symmetrixInstanceKey.equals(that.symmetrixInstanceKey)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same four fields that equals checks with a multiplier of 31, so equal
            // keys always get equal hash codes.
            int result = symmetrixInstanceKey.hashCode();
            result = 31 * result + portWwn.hashCode();
            result = 31 * result + localDirector.hashCode();
            result = 31 * result + localPort.hashCode();
            return result;
        }

        @Override
        public int compareTo(final SymSanPortKey otherSanPortKey) {
            if (this == otherSanPortKey) {
                return 0;
            }

            // Orders by instance key first, then port WWN, local director and local port; for
            // example, two ports on one instance with the same WWN and directors "FA-1D" and
            // "FA-2D" are ordered by director, with "FA-1D" first.
            if (!symmetrixInstanceKey.equals(otherSanPortKey.symmetrixInstanceKey)) {
                return symmetrixInstanceKey.compareTo(otherSanPortKey.symmetrixInstanceKey);
            }

            if (!portWwn.equals(otherSanPortKey.portWwn)) {
                return portWwn.compareTo(otherSanPortKey.portWwn);
            }

            if (!localDirector.equals(otherSanPortKey.localDirector)) {
                return localDirector.compareTo(otherSanPortKey.localDirector);
            }

            return localPort.compareTo(otherSanPortKey.localPort);
        }

        @Override
        public String toString() {
            return symmetrixInstanceKey.toString() + ": port_wwn:" + portWwn + ": local_director: " + localDirector
                    + ": local_port: " + localPort;
        }
    }
}
