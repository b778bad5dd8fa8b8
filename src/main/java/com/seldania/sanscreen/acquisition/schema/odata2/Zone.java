/*
 * Models one named zone inside a ZoningCapabilities node and writes it as XML, with its members as
 * child nodes. The constructor checks the name, creates an empty ZoneMembers map and derives a
 * ZoneKey from the parent's key plus the name, so zones under capability nodes with different keys
 * never share a key. The create methods construct member nodes with this zone as parent, and
 * marshallChildren writes whatever the ZoneMembers map holds.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * Schema class representation of Zone base XML object.  Zone should never be created directly except by calling {@link
 * ZoningCapabilities#createZone(String)}
 */
public class Zone extends XMLNode<ZoningCapabilities>
{
    private final String zoneName;
    private String zoneType = null;
    /**
     * Members written as this node's children; set once in the constructor.
     */
    private ZoneMembers zoneMembers;

    private final ZoneKey key;

    /**
     * Create a Zone with the given attributes.
     *
     * @param parent the parent ZoningCapabilities
     * @param zoneName name of the zone
     * @throws SchemaException if zoneName is null/empty
     */
    Zone(ZoningCapabilities parent, String zoneName)
            throws SchemaException
    {
        super(parent, "Zone");
        // Rejects null and zero-length names; the name is part of the key, so it must be present
        // before the key is built.
        if (zoneName == null || zoneName.length() == 0)
        {
            throw new SchemaException(getNodeName() + " Type required non-null oid and zoneName");
        }
        this.zoneName = zoneName;
        this.zoneMembers = new ZoneMembers(this);
        // The zone's key embeds the parent's key, so the parent must already have its key when a
        // zone is created.
        this.key = new ZoneKey(parent.getKey(), zoneName);
    }

    @Override
    public final ZoneKey getKey()
    {
        return key;
    }

    public final ZoningCapabilities getZoningCapabilities()
    {
        return getParent();
    }

    public final String getZoneName()
    {
        return zoneName;
    }

    public final String getZoneType()
    {
        return zoneType;
    }

    public final void setZoneType(String zonetype)
    {
        this.zoneType = zonetype;
    }

    public final ZoneMembers getZoneMembers()
    {
        return zoneMembers;
    }

    /**
     * Only constructs the member with this zone as parent; ZoneMember upper-cases the WWN.
     */
    public final SwitchPortZoneMember createPortZoneMember(String wwn)
    throws SchemaException
    {
        return new SwitchPortZoneMember(this, wwn);
    }

    public final WWNZoneMember createWWNZoneMember(String wwn)
    throws SchemaException
    {
        return new WWNZoneMember(this, wwn);
    }

    @Override
    protected void marshallAttributes(Writer writer)
    throws IOException
    {
        addAttribute(writer, "ZoneName", zoneName);
        // zoneType is null until setZoneType is called and is passed on as is.
        addAttribute(writer, "ZoneType", zoneType);
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs)
    throws IOException, SchemaException
    {
        addAllChildren(writer, zoneMembers.values(), tabs);
    }

    /**
     * Identifies a zone by its capability node's key and its name.
     */
    public static final class ZoneKey implements Key<ZoneKey>
    {
        private final ZoningCapabilities.ZoningCapabilitiesKey zoneSetKey;
        private final String zoneName;

        public ZoneKey(ZoningCapabilities.ZoningCapabilitiesKey zoneSetKey, String zoneName)
        {
            this.zoneSetKey = zoneSetKey;
            this.zoneName = zoneName;
        }

        @Override
        public final int compareTo(ZoneKey o)
        {
            // Orders by capability key first, then by name; zones a and b under the same
            // capability node compare by name alone, so a comes first.
            int i = zoneSetKey.compareTo(o.getZoningCapabilitiesKey());
            if (i != 0)
            {
                return i;
            }
            return getZoneName().compareTo(o.getZoneName());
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

            ZoneKey zoneKey = (ZoneKey) o;

            if (zoneName != null ? !zoneName.equals(zoneKey.zoneName) : zoneKey.zoneName != null)
            {
                return false;
            }
            if (zoneSetKey != null ? !zoneSetKey.equals(zoneKey.zoneSetKey) : zoneKey.zoneSetKey != null)
            {
                return false;
            }

            return true;
        }

        @Override
        public final int hashCode()
        {
            // Combines both fields with multiplier 29, the same two fields that equals compares.
            int result = zoneSetKey != null ? zoneSetKey.hashCode() : 0;
            result = 29 * result + (zoneName != null ? zoneName.hashCode() : 0);
            return result;
        }

        @Override
        public final String toString()
        {
            // Gives the capability key text, a colon, then the zone name.
            return zoneSetKey.toString() + ":" + zoneName;
        }

        public final String getZoneName()
        {
            return zoneName;
        }

        public final ZoningCapabilities.ZoningCapabilitiesKey getZoningCapabilitiesKey()
        {
            return zoneSetKey;
        }
    }
}
