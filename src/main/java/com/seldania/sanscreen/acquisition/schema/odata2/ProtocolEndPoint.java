package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * ProtocolEndPoint: maps to a ProtocolEndPoint in the XML schema.
 *
 * The rules for an instance of ProtocolEndPoint are:
 * - there are no default values for any of the fields
 *
 * Contains:
 *                                 NetworkPipePortWwns
 */
public class ProtocolEndPoint extends XMLNode<Storage> {
    /**
     * The id, name and storageIP fields are never null or empty once the constructor returns.
     */
    private final String id;
    private final String name;
    private final String storageIP;

    private final NetworkPipePortWWNs networkPipePortWWNs;

    private final ProtocolEndPointKey key;


    /**
     * This is the constructor.
     * @param parent the parent node of this protocol endpoint.
     * @param id the protocol endpoint id.
     * @param name the protocol endpoint name.
     * @param storageIP the storage IP of the protocol endpoint.
     * @throws SchemaException if any of these parameters is null or empty.
     */
    ProtocolEndPoint(Storage parent, String id, String name, String storageIP) throws SchemaException {
        // The super call comes first because the error message below reads the node name.
        super(parent, "ProtocolEndPoint");

        // All three values are checked before any field is set, so a rejected endpoint never gets
        // a key or a child map.
        if(id == null || id.length() == 0 ||
            name == null || name.length() == 0 ||
            storageIP == null || storageIP.length() == 0) {
            throw new SchemaException(getNodeName() + " Type requires non-null ID, Name and StorageIP");
        }

        this.id = id;
        this.name = name;
        this.storageIP = storageIP;

        // The endpoint owns its own WWN map, and marshallChildren writes its values as child
        // elements.
        this.networkPipePortWWNs = new NetworkPipePortWWNs(this);

        // The key is built only from validated values, so the key's compareTo can dereference
        // every field without a null check.
        this.key = new ProtocolEndPointKey(id, name, storageIP);
    }

    /**
     * Get the identification of a protocol endpoint.
     * @return the identification of the protocol endpoint
     */
    @Override
    public ProtocolEndPointKey getKey() {
        return this.key;
    }

    /**
     * Create a new network pipe port WWN for this protocol endpoint.
     * @param wwn the network pipe port WWN.
     * @return the created Network Pipe Port WWN.
     * @throws SchemaException if the wwn is null or empty.
     */
    public NetworkPipePortWwn createNetworkPipePortWwn(String wwn) throws SchemaException {
        // An empty wwn is rejected here. createEmptyNetworkPipePortWwn is the separate path that
        // asks for one.
        if (wwn == null || wwn.length() == 0) {
            throw new SchemaException(getParent().getNodeName() + " Type requires non-null wwn to create NetworkPipePortWWN");
        }

        return new NetworkPipePortWwn(this, wwn);
    }

    /**
     * Create an empty network pipe port WWN.
     * @return empty Network Pipe Port WWN.
     * @throws SchemaException if an empty NetworkPipePortWWN cannot be created.
     */
    public NetworkPipePortWwn createEmptyNetworkPipePortWwn() throws SchemaException {
        // The input check in createNetworkPipePortWwn is skipped on purpose, so this call passes
        // an empty wwn.
        return new NetworkPipePortWwn(this, "");
    }

    /**
     * Get the storage associated with this protocol endpoint.
     * @return the storage associated with this protocol endpoint.
     */
    public Storage getStorage() {
        return getParent();
    }

    /**
     * Get the identification of this protocol endpoint.
     * @return the identification of this protocol endpoint.
     */
    public String getID() {
        return this.id;
    }

    /**
     * Get the name of this protocol endpoint.
     * @return the name of this protocol endpoint.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Get the storage IP of this protocol endpoint.
     * @return the storage IP of this protocol endpoint.
     */
    public String getStorageIP() {
        return this.storageIP;
    }

    /**
     * Get the collection of NetworkPipePortWWNs associated with this protocol endpoint.
     * @return the list of network pipe port WWNs associated with this protocol endpoint.
     */
    public NetworkPipePortWWNs getNetworkPipePortWWNs() {
        return this.networkPipePortWWNs;
    }

    @Override
    protected void marshallAttributes(Writer out) throws IOException {
        // The attribute names are fixed by the XML schema, and the field storageIP is written as
        // "StorageIp".
        addAttribute(out, "ID", this.id);
        addAttribute(out, "Name", this.name);
        addAttribute(out, "StorageIp", this.storageIP);
    }

    @Override
    protected void marshallChildren(Writer out, int nestingLevel) throws IOException, SchemaException {
        // Only the WWN collection is written as children. The endpoint holds no other child nodes.
        addAllChildren(out, this.networkPipePortWWNs.values(), nestingLevel);
    }

    /**
     * This class provides the unique identity of a protocol endpoint.
     */
    public static final class ProtocolEndPointKey implements Key<ProtocolEndPointKey> {
        private final String id;
        private final String name;
        private final String storageIP;

        /**
         * Construct a ProtocolEndPointKey.
         * @param id      of the protocol endpoint.
         * @param name    of the protocol endpoint.
         * @param storageIP of the protocol endpoint.
         */
        public ProtocolEndPointKey(String id, String name, String storageIP) {
            this.id = id;
            this.name = name;
            this.storageIP = storageIP;
        }

        /**
         * See {@link Key#compareTo(Object)}.
         */
        @Override
        public final int compareTo(ProtocolEndPointKey o) {
            // The order is id, then name, then storageIP. The first field that differs decides the
            // result.
            int i = this.id.compareTo(o.getID());
            if (i != 0) {
                return i;
            }

            i = this.name.compareTo(o.getName());
            if (i != 0){
                return i;
            }

            return this.storageIP.compareTo(o.getStorageIP());
        }

        /**
         * See {@link Key#equals(Object)}.
         */
        @Override
        public final boolean equals(Object o) {
            // Same class is required, so a key never equals a key of another type that happens to
            // have equal strings.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ProtocolEndPointKey that = (ProtocolEndPointKey) o;

            if (id != null ? !id.equals(that.id) : that.id != null) return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            if (storageIP != null ? !storageIP.equals(that.storageIP) : that.storageIP != null) return false;

            return true;
        }

        @Override
        public final int hashCode() {
            // A null field counts as 0. For fields with hashes a, b and c the result is (29*a +
            // b)*29 + c.
            int result = id != null ? id.hashCode() : 0;
            result = 29 * result + (name != null ? name.hashCode() : 0);
            result = 29 * result + (storageIP != null ? storageIP.hashCode() : 0);
            return result;
        }

        /**
         * See {@link Key#toString()}.
         */
        @SuppressWarnings("CyclicClassDependency")
        @Override
        public final String toString() {
            return id + ":" + name + ':' + storageIP;
        }

        public final String getID() {
            return id;
        }

        public final String getName() {
            return name;
        }

        public final String getStorageIP() {
            return storageIP;
        }
    }
}
