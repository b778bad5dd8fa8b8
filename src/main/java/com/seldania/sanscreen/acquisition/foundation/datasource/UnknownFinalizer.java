/*
 * Fills in the manufacturer of each Unknown that has none with the vendor name Oui derives from
 * its WWN. The work runs through finalizeOdata on the FabricRoot held by the superclass.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource;

import com.seldania.sanscreen.acquisition.common.Oui;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.Unknown;

public class UnknownFinalizer extends FabricFinalizer
{
    public UnknownFinalizer(FabricRoot fabricRoot)
    {
        super(fabricRoot);
    }

    @Override
    public void finalizeOdata() throws SchemaException
    {
        finalizeUnknowns();
    }

    protected void finalizeUnknowns()
    {
        // Derive the vendor from the WWN for unknowns without a manufacturer.
        for (Unknown unknown : fabricRoot.getUnknowns())
        {
            // A manufacturer already present is never overwritten.
            if (unknown.getManufacturer() == null)
                unknown.setManufacturer(Oui.getVendorName(unknown.getWWN()));
        }
    }

}
