/*
 * Models one virtual LUN export of a storage instance as an XML schema node whose identity is an
 * immutable composite key. The constructor validates the export's lun, host, WWN and
 * node:slot:port path, then builds the key from those values plus the parent instance's key, so
 * the same export on two instances gets distinct keys. Key fields cannot change after
 * construction, while the linked volume key and the type are mutable and start null.
 * marshallAttributes writes the key fields and the type as attributes of the node.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class VLUN extends XMLNode<InServ3PARInstance> {
    /**
     * Every field is read by equals, hashCode and compareTo, so two keys are equal only when the
     * instance key, lun, host, WWN, node, slot and port all match.
     */
    public static final class VLUNKey implements Key<VLUNKey> {
        private final InServ3PARInstance.Inspire3PARInstanceKey inSpire3PARInstanceKey;
        private final int lun;
        private final String host;
        private final String wwn;
        private final int node;
        private final int slot;
        private final int port;

        public VLUNKey(
                InServ3PARInstance.Inspire3PARInstanceKey inSpire3PARInstanceKey,
                int _lun,
                String host,
                String _wwn,
                int node,
                int slot,
                int port
        ) {
            this.inSpire3PARInstanceKey = inSpire3PARInstanceKey;
            lun = _lun;
            this.host = host;
            wwn = _wwn;
            this.node = node;
            this.slot = slot;
            this.port = port;
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            // Comparing exact classes keeps equality symmetric; since VLUNKey is final, this only
            // rejects objects of other types.
            if (o == null || (getClass() != o.getClass())) {
                return false;
            }

            final VLUNKey that = (VLUNKey) o;

            if ((inSpire3PARInstanceKey != null)
                    ? !inSpire3PARInstanceKey.equals(that.inSpire3PARInstanceKey)
                    : (that.inSpire3PARInstanceKey != null)) {
                return false;
            }

            if (lun != that.lun) {
                return false;
            }

            if ((host != null) ? !host.equals(that.host) : (that.host != null)) {
                return false;
            }

            if ((wwn != null) ? !wwn.equals(that.wwn) : (that.wwn != null)) {
                return false;
            }

            if (node != that.node) {
                return false;
            }

            if (slot != that.slot) {
                return false;
            }

            if (port != that.port) {
                return false;
            }

            return true;
        }

        @Override
        public final int hashCode() {
            // Folds the fields in the same order equals checks them, with multiplier 29 and null
            // objects counting as 0, so keys that are equal always hash alike.
            int result = inSpire3PARInstanceKey != null ? inSpire3PARInstanceKey.hashCode() : 0;
            result = 29 * result + lun;
            result = 29 * result + (host != null ? host.hashCode() : 0);
            result = 29 * result + (wwn != null ? wwn.hashCode() : 0);
            result = 29 * result + node;
            result = 29 * result + slot;
            result = 29 * result + port;

            return result;
        }

        // Numeric fields order descending; wwn, host and instance key ascending.
        public int compareTo(final VLUNKey otherKey) {
            int i;
            // Subtracting this key's value from the other's gives the descending order: for lun 3
            // against a key with lun 5 the result is 5 - 3 = 2, so the lun-3 key sorts after the
            // lun-5 key.
            i = otherKey.lun - lun;

            if (i != 0) {
                return i;
            }

            i = otherKey.node - node;

            if (i != 0) {
                return i;
            }

            i = otherKey.slot - slot;

            if (i != 0) {
                return i;
            }

            i = otherKey.port - port;

            if (i != 0) {
                return i;
            }

            // Strings only break ties once all four numbers match, and the instance key is
            // compared last, so keys from different instances interleave by lun and path rather
            // than group by instance.
            i = wwn.compareTo(otherKey.wwn);

            if (i != 0) {
                return i;
            }

            i = host.compareTo(otherKey.host);

            if (i != 0) {
                return i;
            }

            return inSpire3PARInstanceKey.compareTo(otherKey.getInSpire3PARInstanceKey());
        }

        public String toString() {
            return inSpire3PARInstanceKey.toString() + lun + ":" + host + ":" + wwn + ":" + node + ":" + slot + ":" + port;
        }

        public InServ3PARInstance.Inspire3PARInstanceKey getInSpire3PARInstanceKey() {
            return inSpire3PARInstanceKey;
        }

        public String getHost() {
            return host;
        }

        public String getWWN() {
            return wwn;
        }

        public int getLun() {
            return lun;
        }

        public int getNode() {
            return node;
        }

        public int getSlot() {
            return slot;
        }

        public int getPort() {
            return port;
        }
    }

    /**
     * Built once in the constructor from validated arguments; the lun, host, WWN, node, slot and
     * port getters of this class all read through it.
     */
    private final VLUNKey key;
    /**
     * Stays null until setVirtualVolumeVolumeKey is called and is not part of the key, so setting
     * it never changes equality or map placement.
     */
    private VirtualVolume.VolumeKey vvKey = null;
    private String type = null;

    protected VLUN(
            final InServ3PARInstance parent,
            final int lun,
            final String host,
            final String hostWWN,
            final int node,
            final int slot,
            final int cardPort
    ) throws SchemaException {
        super(parent, "VLUN");

        // Each argument is checked before the key is built, so a rejected VLUN never gets a key;
        // the first failing check throws a SchemaException whose message starts with the node
        // name.
        if (lun < 0) {
            throw new SchemaException(getNodeName() + " Type requires non-negative lun");
        }

        if (host == null) {
            throw new SchemaException(getNodeName() + " Type requires non-null host");
        }

        if (hostWWN == null) {
            throw new SchemaException(getNodeName() + " Type requires non-null wwn");
        }

        if (node < 0) {
            throw new SchemaException(getNodeName() + " Type requires non-negative node");
        }

        if (slot < 0) {
            throw new SchemaException(getNodeName() + " Type requires non-negative slot");
        }

        if (cardPort < 0) {
            throw new SchemaException(getNodeName() + " Type requires non-negative port");
        }

        key = new VLUNKey(parent.getKey(), lun, host, hostWWN, node, slot, cardPort);
    }

    public final VLUNKey getKey() {
        return key;
    }

    public int getLUN() {
        return getKey().getLun();
    }

    public int getNode() {
        return getKey().getNode();
    }

    public int getSlot() {
        return getKey().getSlot();
    }

    public int getPort() {
        return getKey().getPort();
    }

    public VirtualVolume.VolumeKey getVirtualVolumeVolumeKey() {
        return vvKey;
    }

    public void setVirtualVolumeVolumeKey(VirtualVolume.VolumeKey vvKey) {
        this.vvKey = vvKey;
    }

    public String getHost() {
        return getKey().getHost();
    }

    public final String toString() {
        // Shows lun, host, WWN and the node:slot:port path but, unlike VLUNKey.toString, not the
        // instance key.
        return (("vlun " + getLUN()) + " " + getHost()) + " " + getHostWWN() + " " + getNode() + ":" + getSlot() + ":" + getPort();
    }

    public String getHostWWN() {
        return getKey().getWWN();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Attributes are written in the order lun, node, slot, port, host, wwn, type; the type value
     * is whatever setType last stored, null if it was never called.
     */
    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "lun", getLUN());
        addAttribute(writer, "node", getNode());
        addAttribute(writer, "slot", getSlot());
        addAttribute(writer, "port", getPort());
        addAttribute(writer, "host", getHost());
        addAttribute(writer, "wwn", getHostWWN());
        addAttribute(writer, "type", getType());
    }
}
