package com.seldania.sanscreen.acquisition.schema;

import com.seldania.sanscreen.acquisition.common.XmlWriter;
import com.seldania.sanscreen.acquisition.reflect.MarshallingCache;

import java.io.IOException;
import java.io.Writer;

/**
 * An XMLNode base class for root nodes.
 *
 */
public abstract class RootXMLNode extends BaseXMLNode implements Root {

    // Lazily initialized value.
    private volatile MarshallingCache marshallingCache = null;

    protected RootXMLNode() {
        // Every root is written under the element name "root".
        super("root");
    }

    /**
     * Creates a new MarshallingCache.  This method can be overridden to return a cache with user-defined capacity, etc.
     * By default, this class uses the default constructor for the MarshallingCache class.
     * @return A newly created marshalling cache.
     */
    protected MarshallingCache createMarshallingCache() {
        return new MarshallingCache();
    }

    /**
     * Marshall the root node
     * @param writer
     * @throws SchemaException
     * @throws IOException
     */
    @Override
    public void marshall(Writer writer) throws SchemaException, IOException {
        // Wraps the writer in XmlWriter and starts at zero indentation.
        marshall(new XmlWriter(writer), 0);
    }
    
    @Override
    public MarshallingCache getMarshallingCache() {
        // Lazily initialize the marshalling cache.
        if (marshallingCache == null) {
            marshallingCache = createMarshallingCache();
        }
        return marshallingCache;
    }    

    /**
     * Method body must be empty to suppress schema property extended attributes from being marshalled.
     */
    @Override
    protected void marshallExtendedAttributes(Writer writer, int tabs) throws IOException {
    }

}
