/*
 * An abstract switch that sits inside a fabric and adds three optional values to the base switch:
 * domain ID, domain ID type and priority. When written out, the base switch attributes come first
 * and these three follow.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

public abstract class FabricSwitch<F extends Fabric> extends Switch<F> {

	/**
	 * The three fields start as null and are passed as they are to addAttribute.
	 */
	protected Integer domainID = null;
	protected DomainIdType domainIDType = null;
	protected Integer priority = null;

	protected FabricSwitch(F parent, String elementName, String wwn, Switch.Type switchType) throws SchemaException {
		super(parent, elementName, wwn, switchType);
	}

	public F getFabric() {
		return getParent();
	}

	final public Integer getDomainID() {
		return domainID;
	}

	public void setDomainID(Integer domainID) {
		this.domainID = domainID;
	}

	public DomainIdType getDomainIDType() {
		return domainIDType;
	}

	public void setDomainIDType(DomainIdType domainIDType) {
		this.domainIDType = domainIDType;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	@Override
	protected void marshallAttributes(Writer writer) throws IOException {
		super.marshallAttributes(writer);
		addAttribute(writer, "DomainId", domainID);
		addAttribute(writer, "DomainIdType", domainIDType);
		addAttribute(writer, "Priority", priority);
	}

}
