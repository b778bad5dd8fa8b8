/*
 * Abstract root node that validates the originator type and data source name, then builds the
 * originator, originator type, info, tags, WWN aliases and unknowns it owns. Marshalling writes
 * the base root's children first, then originator, originator type and info, then a TagKeys block
 * listing each tag key, and finally an overridable hook. By default that hook writes the unknowns
 * and then the prepared WWN aliases. A flag allows only one marshall call per instance.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Info;
import com.seldania.sanscreen.acquisition.schema.Originator;
import com.seldania.sanscreen.acquisition.schema.OriginatorType;
import com.seldania.sanscreen.acquisition.schema.RootXMLNode;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.Tag;
import com.seldania.sanscreen.acquisition.schema.Tags;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.StringUtils;

abstract class OData2RootXMLNode extends RootXMLNode implements OData2Root
{
    private final Originator originator;
    private final OriginatorType originatorType;
    private final Info info;
    private final Tags tags;
    private final WWNAliases wwnAliases;
    private final Unknowns unknowns;
    /**
     * Set before delegating to the superclass, so even a marshall that fails partway blocks any
     * later attempt.
     */
    private boolean alreadyMarshalled = false;

    protected OData2RootXMLNode(final long originatorID, final String originatorType, final String dataSourceName) throws SchemaException
    {
        // A null or empty value for either string is rejected before any member object is created.
        if (StringUtils.isEmpty(originatorType) || StringUtils.isEmpty(dataSourceName))
        {
            throw new SchemaException(getNodeName() + " Type requires non-empty originator and data source name");
        }

        originator = new Originator(originatorID);
        this.originatorType = new OriginatorType(originatorType);
        this.info = new Info(this, originatorID, dataSourceName);
        this.tags = new Tags(this);
        this.wwnAliases = new WWNAliases(this);
        this.unknowns = new Unknowns(this);
    }

    @Override
    protected final void marshallChildren(final Writer writer, final int tabs) throws IOException, SchemaException
    {
        // Children must be written in this order, because the superclass output comes first and
        // the subclass hook comes last.
        super.marshallChildren(writer, tabs);

        addChild(writer, originator, tabs);
        addChild(writer, originatorType, tabs);
        addChild(writer, info, tabs);
        // When there are no tags, nothing is written at all, not even an empty TagKeys element.
        marshallAnnotationTagKeys(writer, tags, tabs);
        doMarshallChildren(writer, tabs);
    }

    /**
     * Subclasses can override this to add their own sections. An override that does not call this
     * version leaves out the unknowns and WWN aliases.
     */
    protected void doMarshallChildren(final Writer writer, final int tabs) throws IOException, SchemaException
    {
        addAllChildren(writer, unknowns, tabs);
        // The aliases are passed through prepareForMarshalling before being written, rather than
        // as the raw collection.
        addAllChildren(writer, wwnAliases.prepareForMarshalling(), tabs);
    }

    @Override
    public void marshall(final Writer writer) throws IOException, SchemaException
    {
        if (alreadyMarshalled)
        {
            // A second call fails with the originator ID in the message, so one root yields
            // exactly one document.
            throw new SchemaException("Unable to marshall more than once (originator " + getOriginator().getOriginatorID() + ")");
        }
        alreadyMarshalled = true;
        super.marshall(writer);
    }

    @Override
    public Info getInfo()
    {
        return info;
    }

    @Override
    public Originator getOriginator()
    {
        return originator;
    }

    @Override
    public OriginatorType getOriginatorType()
    {
        return originatorType;
    }

    @Override
    public String getOriginatorKey()
    {
        return info.getOriginatorKey();
    }

    @Override
    public void setOriginatorKey(final String originatorKey)
    {
        info.setOriginatorKey(originatorKey);
    }

    @Override
    public WWNAliases getWWNAliases()
    {
        return wwnAliases;
    }

    @Override
    public Unknowns getUnknowns()
    {
        return unknowns;
    }

    @Override
    public Unknown createUnknown(String wwn) throws SchemaException
    {
        return new Unknown(this, wwn);
    }

    /**
     * Writes each tag as a self-closing TagKey element carrying only its Key attribute, indented
     * one level deeper than the enclosing TagKeys element.
     */
    private void marshallAnnotationTagKeys(final Writer writer, final Tags tags, final int tabs) throws IOException
    {
        if (tags.size() == 0)
        {
            return;
        }
        String tagKeys = "TagKeys";

        addTabulation(writer, tabs);
        writer.append('<').append(tagKeys).append('>');
        writer.append(lineSeperator);

        String tagKey = "TagKey";
        for (Tag tag : tags)
        {
            addTabulation(writer, tabs + 1);
            writer.append('<').append(tagKey).append(' ');

            addAttribute(writer, "Key", tag.key);
            writer.append("/>").append(lineSeperator);
        }

        addTabulation(writer, tabs);
        writer.append("</").append(tagKeys).append('>');
        writer.append(lineSeperator);
    }

    @Override
    public Tags getTags()
    {
        return tags;
    }
}
