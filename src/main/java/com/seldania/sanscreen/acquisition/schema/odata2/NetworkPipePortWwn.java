/*
 * Models a WWN child node of a ProtocolEndPoint, written as a NetworkPipePortWwn element with a
 * single WWN attribute. The constructor rejects a null WWN, uppercases it, and builds a composite
 * key from the parent's key and the normalized WWN. The nested key sorts by WWN first and then by
 * parent key, while equals and hashCode compare both parts and allow either one to be null.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class NetworkPipePortWwn extends XMLNode<ProtocolEndPoint>
{
    private final String wwn;
    private final NetworkPipePortWwnKey key;

    NetworkPipePortWwn(final ProtocolEndPoint parent, final String wwn) throws SchemaException
    {
        super(parent, "NetworkPipePortWwn");
        if (wwn == null)
        {
            throw new SchemaException(getNodeName() + " Type requires non-null wwn");
        }
        // Uppercasing happens before the key is built, so WWNs that differ only in letter case,
        // such as "aa:bb" and "AA:BB", produce equal keys.
        this.wwn = wwn.toUpperCase();
        this.key = new NetworkPipePortWwnKey(parent.getKey(), this.wwn);
    }

    @Override
    public final NetworkPipePortWwnKey getKey()
    {
        return key;
    }

    public final ProtocolEndPoint getProtocolEndPoint()
    {
        return getParent();
    }

    public final String getWWN()
    {
        return wwn;
    }

    @Override
    protected void marshallAttributes(final Writer writer) throws IOException
    {
        addAttribute(writer, "WWN", wwn);
    }

    public static final class NetworkPipePortWwnKey implements Key<NetworkPipePortWwnKey>
    {
        private final ProtocolEndPoint.ProtocolEndPointKey pepKey;
        private final String wwn;

        public NetworkPipePortWwnKey(final ProtocolEndPoint.ProtocolEndPointKey pepKey, final String wwn)
        {
            this.pepKey = pepKey;
            this.wwn = wwn;
        }

        @Override
        public final int compareTo(final NetworkPipePortWwnKey o)
        {
            // Sorting by WWN first groups equal WWNs from different endpoints next to each other.
            // Unlike equals and hashCode, this method has no null checks, so both parts must be
            // non-null; the outer constructor always supplies a non-null WWN.
            int i = getWWN().compareTo(o.getWWN());
            if (i != 0)
            {
                return i;
            }

            return pepKey.compareTo(o.getProtocolEndPointKey());
        }

        @Override
        public final boolean equals(final Object o)
        {
            if (this == o)
            {
                return true;
            }
            if ((o == null) || (getClass() != o.getClass()))
            {
                return false;
            }

            NetworkPipePortWwnKey that = (NetworkPipePortWwnKey)o;

            if (pepKey != null ? !pepKey.equals(that.pepKey) : that.pepKey != null)
            {
                return false;
            }
            if (wwn != null ? !wwn.equals(that.wwn) : that.wwn != null)
            {
                return false;
            }

            return true;
        }

        @Override
        public final int hashCode()
        {
            int result = (pepKey != null) ? pepKey.hashCode() : 0;
            // The two hashes are combined with a multiplier of 29. For example, a parent-key hash
            // of 3 and a WWN hash of 5 give 29*3+5 = 92.
            result = (29 * result) + ((wwn != null) ? wwn.hashCode() : 0);
            return result;
        }

        @Override
        public final String toString()
        {
            // Joins the parent key's text and the WWN with a colon.
            return pepKey.toString() + ":" + wwn;
        }

        public final String getWWN()
        {
            return wwn;
        }

        public final ProtocolEndPoint.ProtocolEndPointKey getProtocolEndPointKey()
        {
            return pepKey;
        }
    }
}
