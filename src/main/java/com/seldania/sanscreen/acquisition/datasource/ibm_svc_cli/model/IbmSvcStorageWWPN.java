/*
 * Models one storage WWPN of an IBM SVC node as an XML "WWPN" element under its IbmSvcNode. The
 * WWPN string and status are fixed at construction. The key scopes the WWPN by the parent node's
 * key, which is itself scoped by the cluster. Two flags, set afterwards, are written as attributes
 * alongside them.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * The Sanscreen model of a storage WWPN of an IBM SVC Storage Controller Node.<br>
 * Each IBM SVC Storage WWPN is a simple XMLNode under a IBM SVC Node entry.
 */
public class IbmSvcStorageWWPN
        extends XMLNode<IbmSvcNode>
{
    private final String status;
    private final Key key;
    /**
     * Starts false, while the host-I/O flag starts true, so a WWPN whose setters are never called
     * is written as not virtualized but permitting host I/O.
     */
    private boolean isVirtualizedByThisNode;
    private boolean isHostIOPermittedViaThisNode = true;

    // package-private constructor
    @SuppressWarnings("hiding")
    IbmSvcStorageWWPN(IbmSvcNode parentNode, String wwpn, String status)
    {
        super(parentNode, "WWPN");
        this.status = status;
        this.key = new Key(parentNode.getKey(), wwpn);
    }

    public String getWWPN()
    {
        return this.key.getWWPN();
    }

    public String getStatus()
    {
        return this.status;
    }

    public boolean isVirtualized()
    {
        return isVirtualizedByThisNode;
    }

    public void setVirtualized(boolean virtualizedByNode)
    {
        this.isVirtualizedByThisNode = virtualizedByNode;
    }

    public boolean isHostIoPermitted()
    {
        return isHostIOPermittedViaThisNode;
    }

    public void setHostIoPermitted(boolean hostIOPermitted)
    {
        isHostIOPermittedViaThisNode = hostIOPermitted;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + " " + this.key.getKeyValue();
    }

    @Override
    public Key getKey()
    {
        return this.key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException
    {
        super.marshallAttributes(writer);
        addAttribute(writer, "wwpn", getKey().getWWPN());
        addAttribute(writer, "status", this.status);
        // Both flags are always written, including when they still hold their defaults.
        addAttribute(writer, "isVirtualized", Boolean.valueOf(this.isVirtualizedByThisNode));
        addAttribute(writer, "isHostIoPermitted", Boolean.valueOf(this.isHostIOPermittedViaThisNode));
    }

    /**
     * Identifies an IbmSvcStorageWWPN uniquely under the parent IbmSvcNode
     */
    public static final class Key
            extends KeyBase
            implements com.seldania.sanscreen.acquisition.schema.Key<Key>
    {
        private final IbmSvcNode.Key nodeKey;
        private final String wwpn;

        @SuppressWarnings("hiding")
        public Key(IbmSvcNode.Key nodeKey, String wwpn)
        {
            super();
            this.nodeKey = nodeKey;
            this.wwpn = wwpn;
        }

        public IbmSvcNode.Key getNodeKey()
        {
            return this.nodeKey;
        }

        public String getWWPN()
        {
            return this.wwpn;
        }

        @Override
        public String getKeyValue()
        {
            // For example, node key value "c1.2" and WWPN "w1" give "c1.2.w1".
            return this.nodeKey.getKeyValue() + "." + this.wwpn;
        }

        @Override
        public final boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Key that = (Key) o;

            if (this.nodeKey != null ? !this.nodeKey.equals(that.nodeKey) : that.nodeKey != null) {
                return false;
            }
            if (this.wwpn != null ? !this.wwpn.equals(that.wwpn) : that.wwpn != null) {
                return false;
            }

            return true;
        }

        @Override
        public final int hashCode()
        {
            // Node key hash times 29 plus WWPN hash, each null counting as 0.
            int result = this.nodeKey != null ? this.nodeKey.hashCode() : 0;
            result = 29 * result + (this.wwpn != null ? this.wwpn.hashCode() : 0);
            return result;
        }

        /**
         * Orders by WWPN first and then by node, so the same WWPN seen on two nodes sorts next to
         * itself. Unlike equals, it needs both parts to be non-null.
         */
        @Override
        public int compareTo(Key otherKey)
        {
            int i = this.wwpn.compareTo(otherKey.wwpn);
            if (i != 0) {
                return i;
            }
            return this.nodeKey.compareTo(otherKey.nodeKey);
        }
    }
}
