/*
 * A switch node under a Fabric, marshalled under the element name "Switch", that exposes setters
 * for the domain ID, domain ID type and priority fields it inherits from FabricSwitch. Its
 * marshallAttributes only delegates to FabricSwitch and adds nothing of its own.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

public class PhysicalSwitch extends FabricSwitch<Fabric>
{
    PhysicalSwitch(final Fabric parent, final String wwn, final Type switchType) throws SchemaException
    {
        super(parent, "Switch", wwn, switchType);
    }

    public final void setDomainID(final int domainid)
    {
        this.domainID = domainid;
    }

    @Override
    public final void setDomainIDType(final DomainIdType domainidtype)
    {
        this.domainIDType = domainidtype;
    }

    public final void setPriority(final int priority)
    {
        this.priority = priority;
    }

    @Override
    protected void marshallAttributes(final Writer writer) throws IOException
    {
        super.marshallAttributes(writer);
    }

}
