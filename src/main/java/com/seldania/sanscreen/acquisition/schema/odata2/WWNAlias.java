/*
 * Models one WWN alias node under an OData2Root and writes it out as XML attributes. Identity is
 * fixed at construction: source, alias, WWN and object type are checked and frozen in a
 * WWNAliasKey, which backs getKey and the four identity getters. All other host and device details
 * are optional mutable fields that stay null until set. cloneAlias builds a fresh node with a new
 * identity but copies every optional field, and marshallAttributes writes identity and optional
 * values in one fixed order.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Schema class representation of WWNAlias XML object.
 */
public class WWNAlias extends XMLNode<OData2Root>
{
    /**
     * Where the alias data came from; the constant is passed as is to addAttribute under the
     * Source attribute.
     */
    public enum Source
    {
        Switch,
        Storage,
        SRM
    }

    /**
     * Kind of device the WWN belongs to; Unknown is an ordinary value, so a caller without a type
     * must pass it, because the constructor rejects null.
     */
    public enum ObjectType
    {
        Host,
        Tape,
        Storage,
        Unknown
    }

    /**
     * Optional attributes; each stays null until its setter is called, and cloneAlias copies all
     * of them.
     */
    private String ip = null;
    private String description = null;
    private String hostOs = null;
    /**
     * Numeric host figures are boxed Integers so that null can mean not set, distinct from zero.
     */
    private Integer hostFsFree = null;
    private Integer hostFsTotal = null;
    private Integer hostCpuCount = null;
    private Integer hostDbCount = null;
    private String hostDomain = null;
    private Integer hostInstalledMemory = null;
    private String hostModel = null;
    private String hostOsClass = null;
    private String hostOsLevel = null;
    private String hostOsRelease = null;
    private String hostVendorName = null;
    private String firmware = null;

    /**
     * Holds the four identity values; it is final, so a different identity needs a new node, which
     * is what cloneAlias builds.
     */
    private final WWNAliasKey key;

    /**
     * Construct new WWNAlias on given parent with given attributes.
     *
     * @param parent parent node on which to build WWNAlias
     * @param source user provided WWNAlias Source
     * @param alias user provided WWNAlias Alias
     * @param wwn user provided WWNAlias WWN
     * @param objectType user provided WWNAlias ObjectType
     * @throws SchemaException if source, alias, wwn or objectType are null/empty
     */
    WWNAlias(OData2Root parent, Source source, String alias, String wwn, ObjectType objectType)
            throws SchemaException
    {
        super(parent, "WWNAlias");
        // super must run first because the error text uses getNodeName. StringUtils.isEmpty
        // rejects only null and zero-length strings, so an alias of a single space passes.
        if (source == null || StringUtils.isEmpty(alias) || StringUtils.isEmpty(wwn) || objectType == null)
        {
            throw new SchemaException(getNodeName() + " Type requires non-null source, alias, wwn, objectType");
        }
        // Reached only with all four values present, so the requireNonNull calls in WWNAliasKey do
        // not throw here.
        this.key = new WWNAliasKey(source, alias, wwn, objectType);
    }

    @Override
    public final WWNAliasKey getKey()
    {
        return key;
    }

    /**
     * Creates a node under the given parent with the given identity, then copies every optional
     * field from this node. The identity arguments are checked as in the constructor, so an empty
     * name throws SchemaException before anything is copied; none of this node's identity carries
     * over unless passed in again.
     */
    public final WWNAlias cloneAlias(OData2Root parent, Source source, String name, String wwn, ObjectType objectType)
    throws SchemaException
    {
        WWNAlias wwnAlias = new WWNAlias(parent, source, name, wwn, objectType);
        // Private fields of the other instance are set directly, so any new optional field must
        // also be copied here or clones will lose it.
        wwnAlias.ip = ip;
        wwnAlias.description = description;
        wwnAlias.hostOs = hostOs;
        wwnAlias.hostFsFree = hostFsFree;
        wwnAlias.hostFsTotal = hostFsTotal;
        wwnAlias.hostCpuCount = hostCpuCount;
        wwnAlias.hostDbCount = hostDbCount;
        wwnAlias.hostDomain = hostDomain;
        wwnAlias.hostInstalledMemory = hostInstalledMemory;
        wwnAlias.hostModel = hostModel;
        wwnAlias.hostOsClass = hostOsClass;
        wwnAlias.hostOsLevel = hostOsLevel;
        wwnAlias.hostOsRelease = hostOsRelease;
        wwnAlias.hostVendorName = hostVendorName;
        wwnAlias.firmware = firmware;

        return wwnAlias;
    }

    /**
     * The root is the direct parent, since aliases hang straight off OData2Root.
     */
    @Override
    public final OData2Root getRoot()
    {
        return getParent();
    }

    /**
     * Identity getters read through the key, so they always agree with what getKey returns.
     */
    public final Source getSource()
    {
        return key.getSource();
    }

    public final String getAlias()
    {
        return key.getAlias();
    }

    public final String getWWN()
    {
        return key.getWWN();
    }

    public final ObjectType getObjectType()
    {
        return key.getObjectType();
    }

    public final String getDescription()
    {
        return description;
    }

    public final void setDescription(String description)
    {
        this.description = description;
    }

    public final String getIP()
    {
        return ip;
    }

    public final void setIP(String ip)
    {
        this.ip = ip;
    }

    public final String getHostVendorName()
    {
        return hostVendorName;
    }

    public final void setHostVendorName(String hostVendorName)
    {
        this.hostVendorName = hostVendorName;
    }

    public final String getHostOsRelease()
    {
        return hostOsRelease;
    }

    public final void setHostOsRelease(String hostOsRelease)
    {
        this.hostOsRelease = hostOsRelease;
    }

    public final String getHostOsLevel()
    {
        return hostOsLevel;
    }

    public final void setHostOsLevel(String hostOsLevel)
    {
        this.hostOsLevel = hostOsLevel;
    }

    public final String getHostOsClass()
    {
        return hostOsClass;
    }

    public final void setHostOsClass(String hostOsClass)
    {
        this.hostOsClass = hostOsClass;
    }

    public final String getHostModel()
    {
        return hostModel;
    }

    public final void setHostModel(String hostModel)
    {
        this.hostModel = hostModel;
    }

    public final Integer getHostInstalledMemory()
    {
        return hostInstalledMemory;
    }

    public final void setHostInstalledMemory(Integer hostInstalledMemory)
    {
        this.hostInstalledMemory = hostInstalledMemory;
    }

    public final String getHostDomain()
    {
        return hostDomain;
    }

    public final void setHostDomain(String hostDomain)
    {
        this.hostDomain = hostDomain;
    }

    public final Integer getHostDbCount()
    {
        return hostDbCount;
    }

    public final void setHostDbCount(Integer hostDbCount)
    {
        this.hostDbCount = hostDbCount;
    }

    public final Integer getHostCpuCount()
    {
        return hostCpuCount;
    }

    public final void setHostCpuCount(Integer hostCpuCount)
    {
        this.hostCpuCount = hostCpuCount;
    }

    public final Integer getHostFsTotal()
    {
        return hostFsTotal;
    }

    public final void setHostFsTotal(Integer hostFsTotal)
    {
        this.hostFsTotal = hostFsTotal;
    }

    public final Integer getHostFsFree()
    {
        return hostFsFree;
    }

    public final void setHostFsFree(Integer hostFsFree)
    {
        this.hostFsFree = hostFsFree;
    }

    public final String getHostOs()
    {
        return hostOs;
    }

    public final void setHostOs(String hostOs)
    {
        this.hostOs = hostOs;
    }

    public final String getFirmware()
    {
        return firmware;
    }

    public final void setFirmware(String firmware)
    {
        this.firmware = firmware;
    }

    /**
     * Writes identity and optional values in a fixed order; the description goes out under the
     * SourceDescription name. Optional values are passed even when null, leaving their handling to
     * addAttribute.
     */
    @Override
    protected void marshallAttributes(Writer writer)
    throws IOException
    {
        addAttribute(writer, "Source", getSource());
        addAttribute(writer, "Alias", getAlias());
        addAttribute(writer, "SourceDescription", getDescription());
        addAttribute(writer, "WWN", getWWN());
        addAttribute(writer, "ObjectType", getObjectType());
        addAttribute(writer, "IP", getIP());
        addAttribute(writer, "HostOs", getHostOs());
        addAttribute(writer, "HostFsFree", getHostFsFree());
        addAttribute(writer, "HostFsTotal", getHostFsTotal());
        addAttribute(writer, "HostCpuCount", getHostCpuCount());
        addAttribute(writer, "HostDbCount", getHostDbCount());
        addAttribute(writer, "HostDomain", getHostDomain());
        addAttribute(writer, "HostInstalledMemory", getHostInstalledMemory());
        addAttribute(writer, "HostModel", getHostModel());
        addAttribute(writer, "HostOsClass", getHostOsClass());
        addAttribute(writer, "HostOsLevel", getHostOsLevel());
        addAttribute(writer, "HostOsRelease", getHostOsRelease());
        addAttribute(writer, "HostVendorName", getHostVendorName());
        addAttribute(writer, "Firmware", getFirmware());
    }

    /**
     * Identity of an alias as a multi-part key built from source, alias, WWN and object type.
     */
    public static final class WWNAliasKey extends MultiPartKey<WWNAliasKey>
    {
        private final Source source;
        private final String alias;
        private final String wwn;
        private final ObjectType objectType;

        /**
         * Each part is required; a null raises NullPointerException here, whereas the WWNAlias
         * constructor reports SchemaException before reaching this point.
         */
        public WWNAliasKey(Source source, String alias, String wwn, ObjectType objectType)
        {
            this.source = Objects.requireNonNull(source);
            this.alias = Objects.requireNonNull(alias);
            this.wwn = Objects.requireNonNull(wwn);
            this.objectType = Objects.requireNonNull(objectType);
        }

        @Override
        protected List<Comparable> getParts()
        {
            // Parts are listed as source, object type, alias, WWN, not in constructor order;
            // reordering this list changes the key's parts as MultiPartKey receives them.
            return Arrays.asList(source, objectType, alias, wwn);
        }

        public final Source getSource()
        {
            return source;
        }

        public final String getAlias()
        {
            return alias;
        }

        public final String getWWN()
        {
            return wwn;
        }

        public final ObjectType getObjectType()
        {
            return objectType;
        }
    }
}
