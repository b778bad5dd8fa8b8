/*
 * Top of a node tree: it is its own root, owns the lazily created marshalling cache shared by all
 * descendants, and starts both marshalling and integrity checks.
 */
package com.seldania.sanscreen.acquisition.schema2;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.reflect.MarshallingCache;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

public abstract class XmlRootNode extends XmlNode implements RootNode {

    private static final long serialVersionUID = 8092590651154489260L;

    private volatile MarshallingCache marshallingCache = null;

    protected XmlRootNode(final String name) {
        super(name);
    }

    @Override
    protected XmlRootNode getRootNode() {
        return this;
    }

    /**
     * The cache is created on first use by createMarshallingCache, which subclasses may override
     * to supply a different cache.
     */
    public MarshallingCache getMarshallingCache() {
        if (marshallingCache == null) {
            marshallingCache = createMarshallingCache();
        }
        return marshallingCache;
    }

    protected MarshallingCache createMarshallingCache() {
        return new MarshallingCache();
    }

    @Override
    public void marshall(Writer writer) throws SchemaException, IOException {
        // The root element is written at depth zero, with no indentation.
        marshallNode(writer, 0);
    }
    
    @Override
    public void checkIntegrity() throws IntegrityException {
        checkIntegrityOfChildren();
    }
}
