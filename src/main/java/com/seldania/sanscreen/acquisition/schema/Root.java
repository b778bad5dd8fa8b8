package com.seldania.sanscreen.acquisition.schema;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.reflect.MarshallingCache;

import java.io.IOException;
import java.io.Writer;

/**
 * Object model of a schema document root.
 *
 * @see Info
 * @see BaseXMLNode
 */
public interface Root extends Node {

    /**
     * @return Info node of a Root object.
     */
    Info getInfo();

    /**
     * Get the specific Odata OriginatorType.
     * @return odata type
     */
    OriginatorType getOriginatorType();

    /**
     * Get the originator
     * @return node
     */
    Originator getOriginator();
    
    /**
     * Gets the originator key specified specific to the root node.
     */
    String getOriginatorKey();
    
    /**
     * Sets the originator key specified specific to the root node.
     * @param key - the Originator key.
     */
    void setOriginatorKey(String key);
    
    /**
     * Marshall this root node.
     * @param writer - a writer to output the xml.
     * @throws IOException
     * @throws SchemaException
     */
    void marshall(Writer writer) throws IOException, SchemaException;

    /**
     * Check syntactical/implied internal/external validity (validation may/does occur later)
     * @throws IntegrityException
     */
    void checkIntegrity() throws IntegrityException;

    /**
     * If implemented, this method returns a {@link MarshallingCache} to be used when marshalling this object or any 
     * of its children.  If not implemented, null is returned.
     * @return the marshalling cache for this object, or null if no caching should be used.
     */
    default MarshallingCache getMarshallingCache() {
        // Null means no caching. RootXMLNode overrides this with a lazily created cache.
        return null;
    }

    default Tags getTags() throws SchemaException {
        // By default a root has no tags, so callers must be prepared for SchemaException here.
        throw new SchemaException("Odata root " + getClass().getSimpleName() + " does not support Tags");
    }

}
