package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

/**
 * QtreeStorageSynchronization maps to a QtreeStorageSynchronization in the xml schema.
 * Contains: nothing.
 */
public abstract class QtreeStorageSynchronization extends StorageSynchronization {
	private String technology;

	/**
	 * Instantiate a QtreeStorageSynchronization between a source and a target qtree.
	 * @param parent Parent of this node.
	 * @param sourceQtreeId qtree id which will act as source.
	 * @param targetQtreeId qtree id which will act as target.
	 * @throws SchemaException when the synchronization cannot be created.
	 */
	protected QtreeStorageSynchronization(Storage parent, String sourceQtreeId, String targetQtreeId) throws SchemaException {
		// The source and target are qtree ids, and they are written back as SourceQtreeId and
		// TargetQtreeId.
		super(parent, "QtreeStorageSynchronization", sourceQtreeId, targetQtreeId);
	}

	@Override
	public String getTechnology() {
		return technology;
	}

	@Override
	public void setTechnology(String technology) {
		this.technology = technology;
	}

	@Override
	protected void marshallAttributes(final Writer out) throws IOException {
	    addAttribute(out, "SourceQtreeId", getSource());
	    addAttribute(out, "TargetQtreeId", getTarget());
	    addAttribute(out, "Mode", getMode());
		// The Technology attribute is left out entirely when no technology was set.
		if(this.technology != null) {
            addAttribute(out, "Technology", this.technology);
		}
	}
}
