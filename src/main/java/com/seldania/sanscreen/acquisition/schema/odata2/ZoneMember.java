/*
 * Base for a zone member node: one WWN of a given member type inside a Zone, written out as WWN
 * and Type attributes. The constructor checks the type and WWN, upper-cases the WWN and builds a
 * ZoneMemberKey from the zone's key, the type and that WWN. The key orders members by WWN first,
 * so sorted collections of member keys put the same WWN from different zones next to each other.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * Schema class representation of ZoneMember base XML object.  ZoneMember should never be created directly except by
 * calling {@link Zone#createPortZoneMember(String)} or {@link Zone#createWWNZoneMember(String)}
 */
public abstract class ZoneMember extends XMLNode<Zone>
{
    /**
     * Kinds of member; WWNZoneMember passes WWN to the constructor.
     */
    public static enum ZoneMemberTypeEnum
    {
        SWITCH_PORT,
        WWN
    }
    
    private final ZoneMemberTypeEnum type;
    private final String wwn;

    private final ZoneMemberKey key;

    /**
     * Construct new ZoneMember on given parent with given attributes.
     *
     * @param parent parent node on which to build ZoneMember
     * @param wwn user provided ZoneMember WWN
     * @throws SchemaException if type or wwn are missing/null
     */
    ZoneMember(Zone parent, ZoneMemberTypeEnum type, String wwn)
    throws SchemaException
    {
        super(parent, "ZoneMember");
        // The check comes before any assignment, so no key is built from bad input; getNodeName
        // already works because super has run.
        if (type == null || wwn == null || wwn.length() == 0)
        {
            throw new SchemaException(getNodeName() + " Type requires non-null type, oid and wwn");
        }
        this.type = type;
        // The WWN is upper-cased for both output and key. For example, "aa:bb" is written and
        // keyed as "AA:BB".
        this.wwn = wwn.toUpperCase();
        // Built from the upper-cased WWN, so two members in the same zone and type whose WWNs
        // differ only in letter case get equal keys.
        this.key  = new ZoneMemberKey(parent.getKey(), type, this.wwn);
    }

    @Override
    public final ZoneMemberKey getKey()
    {
        return key;
    }

    public final Zone getZone()
    {
        return getParent();
    }

    public final ZoneMemberTypeEnum getType()
    {
        return type;
    }

    public final String getWWN()
    {
        return wwn;
    }

    @Override
    protected void marshallAttributes(Writer writer)
    throws IOException
    {
        addAttribute(writer, "WWN", wwn);
        // The type is passed as the enum constant, such as WWN or SWITCH_PORT.
        addAttribute(writer, "Type", type);
    }

    public static final class ZoneMemberKey implements Key<ZoneMemberKey>
    {
        private final Zone.ZoneKey           zoneKey;
        private final ZoneMemberTypeEnum     type;
        private final String wwn;

        public ZoneMemberKey(Zone.ZoneKey zoneKey, ZoneMemberTypeEnum type, String wwn)
        {
            this.zoneKey         = zoneKey;
            this.type            = type;
            this.wwn             = wwn;
        }

        @Override
        public final int compareTo(ZoneMemberKey o)
        {
            // Compares WWN, then type, then zone key. Example: WWN AA in a later zone sorts before
            // WWN BB in an earlier zone, because the WWNs already differ.
            int i = wwn.compareTo(o.getWWN());
            if (i != 0)
            {
                return i;
            }
            i = type.compareTo(o.getType());
            if (i != 0)
            {
                return i;
            }
            return zoneKey.compareTo(o.getZoneKey());
        }

        @Override
        public final boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null || getClass() != o.getClass())
            {
                return false;
            }

            ZoneMemberKey that = (ZoneMemberKey) o;

            // Enum constants are singletons, so identity comparison is enough for the type.
            if (type != that.type)
            {
                return false;
            }
            if (wwn != null ? !wwn.equals(that.wwn) : that.wwn != null)
            {
                return false;
            }
            if (zoneKey != null ? !zoneKey.equals(that.zoneKey) : that.zoneKey != null)
            {
                return false;
            }

            return true;
        }

        @Override
        public final int hashCode()
        {
            // Hash combines the same three fields that equals checks, with multiplier 29.
            int result = zoneKey != null ? zoneKey.hashCode() : 0;
            result = 29 * result + (type != null ? type.hashCode() : 0);
            result = 29 * result + (wwn != null ? wwn.hashCode() : 0);
            return result;
        }

        @Override
        public final String toString()
        {
            // Zone key text, type and WWN joined by colons.
            return zoneKey.toString() + ":" + type + ":" + wwn;
        }

        public final String getWWN()
        {
            return wwn;
        }

        public final ZoneMemberTypeEnum getType()
        {
            return type;
        }

        public final Zone.ZoneKey getZoneKey()
        {
            return zoneKey;
        }
    }
}
