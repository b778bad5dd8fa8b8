package com.seldania.sanscreen.acquisition.schema;

import com.seldania.sanscreen.acquisition.common.XmlUtils;

import java.io.IOException;
import java.io.Writer;

/**
 * This is a special class to represent a leaf node within the XML
 * Only its name and pcdata will be emitted to the XML.
 */
public class PCData extends BaseXMLNode {

	private final String pcdata;
	
	/**
	 * Constructor.
	 * @param name the node name
	 * @param pcdata the node text, may be null
	 */
	public PCData(String name, String pcdata) {
		super(name);
		this.pcdata = pcdata;
	}
	
	/**
	 * Get the pcdata
	 * @return pcdata
	 */
	public String getPCData() {
		return pcdata;
	}
	
	/**
	 * A leaf is written entirely by marshall as name plus text, so the generic attribute and child
	 * steps must not be reached here.
	 */
	@Override
	protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
		throw new SchemaException(getNodeName() + ": Should not have called marshallAttributes on a PCData node");
	}
	
	@Override
	protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
		throw new SchemaException(getNodeName() + ": Should not have called marshallChildren on a PCData node");
	}

	/**
	 * Empty so that a leaf never emits extended attributes.
	 */
	@Override
    protected void marshallExtendedAttributes(Writer writer, int tabs) throws IOException {
    }

    /**
	 * Marshall the PCData node as a single element holding its text. A null pcdata is written as an empty string.
	 * @param writer
	 * @param tabs current # of tabs to offset the start of each
	 * @throws IOException
	 */
    @Override
	public void marshall(Writer writer, int tabs) throws IOException, SchemaException {
		for (int i = 0; i < tabs; i++) {
			writer.append('\t');
		}
		writer.append("<").append(getNodeName()).append(">");
		
		// The text is appended with XML special characters escaped. A null text yields an empty element such as
		// <Name></Name>.
		writer.append((pcdata != null) ? XmlUtils.escapeContent(pcdata) : "");
		writer.append("</").append(getNodeName()).append(">").append(lineSeperator);
	}
}
