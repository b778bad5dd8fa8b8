/*
 * A meta LUN of one array that keeps the keys of its member LUNs and writes them as references
 * inside its XML element.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ClariionMetaLUN extends ClariionBaseLUN {

	/**
	 * Insertion-ordered and free of duplicate keys, so members are written in the order they were
	 * first added.
	 */
	private final Set<LUNKey> memberLUNKeys = new LinkedHashSet<>();

	protected ClariionMetaLUN(ClariionInstance parent, String uid) throws SchemaException {
		super(parent, uid, LUNType.META);
	}

	/**
	 * Returns the live set; callers add member keys through it directly.
	 */
	public Set<LUNKey> getMemberLUNKeys() {
		return memberLUNKeys;
	}

	/**
	 * Writes the base children, then a "LUNs" block only when there are members. With member keys
	 * for LUN numbers 5 and 7, it writes "<LUNs>", then "<LUN lunRef="5" />" and "<LUN lunRef="7"
	 * />" one tab deeper, then "</LUNs>".
	 */
	@Override
	protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
		super.marshallChildren(writer, tabs);

		if(!memberLUNKeys.isEmpty()) {
			String nodeName = "LUNs";
			addTabulation(writer, tabs);
			writer.append("<").append(nodeName).append(">").append(lineSeperator);

			for(LUNKey lunKey : memberLUNKeys) {
				addTabulation(writer, tabs + 1);
				writer.append("<LUN lunRef=\"").append(lunKey.getLunNumber()).append("\" />").append(lineSeperator);
			}

			addTabulation(writer, tabs);
			writer.append("</").append(nodeName).append(">").append(lineSeperator);
		}
	}
}
