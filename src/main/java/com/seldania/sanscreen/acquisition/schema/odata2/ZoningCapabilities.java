/*
 * Base for a fabric's zoning configuration node, holding its zones and two zoning settings and
 * writing them as XML. Identity comes from the parent fabric's key, the configuration name and the
 * active flag, frozen in a ZoningCapabilitiesKey at construction. Zones are made through
 * createZone and kept in a Zones map created with the node. marshallAttributes writes the fabric's
 * WWN, the settings and the identity, marshallChildren writes the zones, and both setting enums
 * print as numeric codes.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Schema class representation of ZoningCapabilities base XML object.
 */
public abstract class ZoningCapabilities extends XMLNode<Fabric>
{
    /**
     * Valid values for {@link ZoningCapabilities#setDefaultZoningBehavior(ZoningBehavior)}
     */
    public enum ZoningBehavior
    {
        /**
         * PERMIT maps to 0 and RESTRICT to 1.
         */
        PERMIT(0),
        RESTRICT(1);

        private int e;

        ZoningBehavior(int e)
        {
            this.e = e;
        }

        /**
         * Returns the numeric code, so PERMIT prints as 0 rather than its constant name.
         */
        @Override
        public String toString()
        {
            return Integer.toString(e);
        }

        public int toEnum()
        {
            return this.e;
        }
    }

    /**
     * Valid values for {@link ZoningCapabilities#setMergeControl(MergeControl)}
     */
    public enum MergeControl
    {
        /**
         * Codes run the other way from ZoningBehavior: here RESTRICT is 0 and PERMIT is 1.
         */
        RESTRICT(0),
        PERMIT(1);

        private int e;

        MergeControl(int e)
        {
            this.e = e;
        }

        @Override
        public String toString()
        {
            return Integer.toString(e);
        }

        /**
         * The same numeric code that toString returns, as an int.
         */
        public int toEnum()
        {
            return this.e;
        }

    }

    /**
     * Both settings stay null until set and are then handed to addAttribute as the enum, whose
     * toString gives the numeric code.
     */
    private ZoningBehavior defaultZoningBehavior = null;
    private MergeControl mergeControl = null;

    /**
     * Field initializers run after super(...) but before the constructor body, so the Zones map is
     * created while key is still null.
     */
    private final Zones zones = new Zones(this);
    private final ZoningCapabilitiesKey key;

    /**
     * Construct new ZoningCapabilities on given parent with given attributes.
     *
     * @param parent parent node on which to build ZoningCapabilities
     * @param name the configuration name
     * @param activeConfiguration flag indicating if configuration is active
     */
    ZoningCapabilities(Fabric parent, String name, boolean activeConfiguration)
    {
        super(parent, "ZoningCapabilities");
        // The name is not checked, so a null configuration name is accepted; the key's comparison
        // handles a null name.
        this.key = new ZoningCapabilitiesKey(parent.getKey(), name, activeConfiguration);
    }

    @Override
    public final ZoningCapabilitiesKey getKey()
    {
        return key;
    }

    /**
     * The cast target is chosen by the caller's assignment; asking for a Fabric subtype that the
     * parent is not gives ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    public final <F extends Fabric> F getFabric()
    {
        return (F) getParent();
    }

    public final Zones getZones()
    {
        return zones;
    }

    /**
     * Only constructs the zone with this node as parent; a null or empty name throws
     * SchemaException.
     */
    public final Zone createZone(String zoneName)
    throws SchemaException
    {
        return new Zone(this, zoneName);
    }

    public final boolean isActiveConfiguration()
    {
        return key.isActiveConfiguration();
    }

    public final String getConfigurationName()
    {
        return key.getName();
    }

    public final ZoningBehavior getDefaultZoningBehavior()
    {
        return defaultZoningBehavior;
    }

    public final void setDefaultZoningBehavior(ZoningBehavior defaultzoningbehavior)
    {
        this.defaultZoningBehavior = defaultzoningbehavior;
    }

    public final MergeControl getMergeControl()
    {
        return mergeControl;
    }

    public final void setMergeControl(MergeControl mergeControl)
    {
        this.mergeControl = mergeControl;
    }

    /**
     * The WWN belongs to the parent fabric and is read on each call, not stored here.
     */
    public final String getWWN()
    {
        return getParent().getWWN();
    }

    @Override
    protected void marshallAttributes(Writer writer)
    throws IOException
    {
        addAttribute(writer, "WWN", getWWN());
        addAttribute(writer, "DefaultZoningBehavior", defaultZoningBehavior);
        // The active flag is written as 1 or 0, not as true or false.
        addAttribute(writer, "ActiveConfiguration", isActiveConfiguration() ? "1" : "0");
        addAttribute(writer, "ConfigurationName", getConfigurationName());
        addAttribute(writer, "MergeControl", mergeControl);
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs)
    throws IOException, SchemaException
    {
        addAllChildren(writer, zones.values(), tabs);
    }

    /**
     * Identifies a configuration by fabric key, name and active flag.
     */
    public static final class ZoningCapabilitiesKey implements Key<ZoningCapabilitiesKey>
    {
        private final Fabric.FabricKey          fabricKey;
        private final String                    name;
        private final Boolean                   activeConfiguration;

        public ZoningCapabilitiesKey(Fabric.FabricKey fabricKey, String name, boolean activeConfiguration)
        {
            this.fabricKey           = fabricKey;
            this.name                = name;
            // The boolean argument is boxed, so activeConfiguration is never null for keys built
            // by this constructor.
            this.activeConfiguration = activeConfiguration;

        }

        @Override
        public final int compareTo(ZoningCapabilitiesKey o)
        {
            int i = fabricKey.compareTo(o.getFabricKey());
            if (i != 0)
            {
                return i;
            }
            // ObjectUtils.compare accepts null names and ranks null below any name.
            i = ObjectUtils.compare(name, o.name);
            if (i != 0)
            {
                return i;
            }
            // Boolean order puts false before true, so for the same fabric and name the inactive
            // configuration sorts first.
            return activeConfiguration.compareTo(o.isActiveConfiguration());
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

            ZoningCapabilitiesKey that = (ZoningCapabilitiesKey) o;

            if (activeConfiguration != null ? !activeConfiguration.equals(that.activeConfiguration) : that.activeConfiguration != null)
            {
                return false;
            }
            if (fabricKey != null ? !fabricKey.equals(that.fabricKey) : that.fabricKey != null)
            {
                return false;
            }
            if (name != null ? !name.equals(that.name) : that.name != null)
            {
                return false;
            }

            return true;
        }

        @Override
        public final int hashCode()
        {
            // Hashes the same three fields that equals checks, with multiplier 29.
            int result = fabricKey != null ? fabricKey.hashCode() : 0;
            result = 29 * result + (name != null ? name.hashCode() : 0);
            result = 29 * result + (activeConfiguration != null ? activeConfiguration.hashCode() : 0);
            return result;
        }

        @Override
        public final String toString()
        {
            // Fabric key text, name and active flag joined by colons, for example ending in
            // :cfg:true.
            return fabricKey.toString() + ":" + name + ":" + activeConfiguration;
        }

        public final Fabric.FabricKey getFabricKey()
        {
            return fabricKey;
        }

        public final boolean isActiveConfiguration()
        {
            return activeConfiguration;
        }

        public final String getName()
        {
            return name;
        }
    }
}
