/*
 * Handles each Device element nested under a DG element. It formats the dev_name attribute with
 * DeviceUtils.formatDeviceName and adds the result to the reference-name collection of the group
 * held by the parent SymDgBuilder. It creates no model objects of its own; devices are recorded
 * only as names on the group.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceGroup;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceGroupSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

class SymDgDeviceBuilder extends BaseModelBuilder<SymmetrixDeviceGroupSet>
{

    public static final ModelBuilderFactory<SymmetrixDeviceGroupSet> FACTORY = new ModelBuilderFactory<SymmetrixDeviceGroupSet>() {
        @Override
        public ModelBuilder<SymmetrixDeviceGroupSet> create(ModelBuilder<SymmetrixDeviceGroupSet> parent,
                Stack<ModelBuilder<SymmetrixDeviceGroupSet>> builders, SymmetrixDeviceGroupSet model) {
            return new SymDgDeviceBuilder(parent, model, builders);
        }
    };

    SymDgDeviceBuilder(ModelBuilder<SymmetrixDeviceGroupSet> parent, SymmetrixDeviceGroupSet model,
            Stack<ModelBuilder<SymmetrixDeviceGroupSet>> builders) {
        super("Device", model, parent, builders);
    }

    /**
     * Returns null, so this builder registers no sub-builder factories for nested elements.
     */
    @Override
    public Map<String, ModelBuilderFactory<SymmetrixDeviceGroupSet>> getModelSubBuilders() {
        return null;
    }

    @Override
    public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException {
        // The Symmetrix id argument is null here, whereas the RDF Remote builder passes the local
        // instance's id.
        String devName = DeviceUtils.formatDeviceName(atts.getValue("dev_name"), null);
        // The parent must be the SymDgBuilder whose startBuilder has already run. Otherwise the
        // cast fails, or getDeviceGroup returns null and the add below throws
        // NullPointerException.
        SymmetrixDeviceGroup deviceGroup = ((SymDgBuilder) getParent()).getDeviceGroup();
        deviceGroup.getDeviceRefNames().add(devName);
    }

}
