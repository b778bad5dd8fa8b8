/*
 * Root contract that adds access to WWN aliases and unknown devices, plus a factory that creates
 * an Unknown node from a WWN.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Root;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

public interface OData2Root extends Root
{
    WWNAliases getWWNAliases();
    Unknowns getUnknowns();
    Unknown createUnknown(final String wwn) throws SchemaException;
}
