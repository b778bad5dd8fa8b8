/*
 * A port whose parent node is an Unknown device, which getUnknown returns.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

public class UnknownPort extends Port<Unknown> {
        UnknownPort(Unknown parent, String wwn) throws SchemaException {
                super(parent, wwn);
        }

        public final Unknown getUnknown() { return getParent(); }
}
