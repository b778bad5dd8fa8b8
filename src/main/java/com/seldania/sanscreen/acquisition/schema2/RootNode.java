/*
 * A node that can write itself and its whole subtree as XML to a Writer.
 */
package com.seldania.sanscreen.acquisition.schema2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

public interface RootNode extends Node {

    void marshall(Writer writer) throws IOException, SchemaException ;

}
