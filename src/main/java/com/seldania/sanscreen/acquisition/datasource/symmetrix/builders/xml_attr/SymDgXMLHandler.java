/*
 * Entry point for parsing a device-group listing into a SymmetrixDeviceGroupSet. It names
 * SymCLI_ML as the root element and returns SymDgRootBuilder.FACTORY, from which the DG and Device
 * builders follow.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.RootModelXMLHandler;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceGroupSet;

class SymDgXMLHandler
extends RootModelXMLHandler<SymmetrixDeviceGroupSet>
{

    SymDgXMLHandler(SymmetrixDeviceGroupSet dgSet, String logPrefix) {
        super("SymCLI_ML", dgSet, logPrefix);
    }

    @Override
    public ModelBuilderFactory<SymmetrixDeviceGroupSet> getRootModelBuilderFactory() {
        return SymDgRootBuilder.FACTORY;
    }

}
