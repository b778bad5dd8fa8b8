/*
 * A traditional LUN of one array, which can record the key of the meta LUN it belongs to and
 * writes that meta LUN's number as an extra XML attribute.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

public class ClariionLUN extends ClariionBaseLUN {

	/**
	 * Null until setMetaLUNKey is called, meaning no meta LUN membership is known.
	 */
	private LUNKey metaLUNKey = null;

	protected ClariionLUN(ClariionInstance parent, String lunNumber) throws SchemaException {
		super(parent, lunNumber, LUNType.TRADITIONAL);
	}

	public LUNKey getMetaLUNKey() {
		return metaLUNKey;
	}

	public void setMetaLUNKey(LUNKey metaLUNKey) {
		this.metaLUNKey = metaLUNKey;
	}

	/**
	 * Base attributes come first; "metaLUN" is added, after them, only when a meta LUN key is set,
	 * and its value is that key's LUN number.
	 */
	@Override
	protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
		super.marshallAttributes(writer);
		if (metaLUNKey != null) {
			addAttribute(writer, "metaLUN", metaLUNKey.getLunNumber());
		}
	}
}
