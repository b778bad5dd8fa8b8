/*
 * Handles each DG element of a device-group listing. It reads the group's Symmetrix id, name and
 * type, creates a SymmetrixDeviceGroup, and adds it to the SymmetrixDeviceGroupSet model. The new
 * group is kept in a field so that the SymDgDeviceBuilder made for each nested Device element can
 * fetch it through getDeviceGroup and add device names to it. FACTORY creates a new builder for
 * each DG element, so each group has its own field.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceGroup;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceGroupSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

class SymDgBuilder
extends BaseModelBuilder<SymmetrixDeviceGroupSet>
{

    public static final ModelBuilderFactory<SymmetrixDeviceGroupSet> FACTORY = new ModelBuilderFactory<SymmetrixDeviceGroupSet>() {
        @Override
        public ModelBuilder<SymmetrixDeviceGroupSet> create(ModelBuilder<SymmetrixDeviceGroupSet> parent,
                Stack<ModelBuilder<SymmetrixDeviceGroupSet>> builders, SymmetrixDeviceGroupSet model) {
            return new SymDgBuilder(parent, model, builders);
        }
    };

    /**
     * A shared static map, filled once below and returned to every instance; DG elements use it to
     * send Device children to SymDgDeviceBuilder.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixDeviceGroupSet>> subBuilders = new HashMap<>();

    static {
        subBuilders.put("Device", SymDgDeviceBuilder.FACTORY);
    }

    /**
     * Null until startBuilder runs. Child Device builders read it, so it must be set before they
     * start.
     */
    private SymmetrixDeviceGroup deviceGroup;

    SymDgBuilder(ModelBuilder<SymmetrixDeviceGroupSet> parent, SymmetrixDeviceGroupSet model,
            Stack<ModelBuilder<SymmetrixDeviceGroupSet>> builders)
    {
        super("DG", model, parent, builders);
    }

    public SymmetrixDeviceGroup getDeviceGroup() {
        return deviceGroup;
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixDeviceGroupSet>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException {
        String symID  = atts.getValue("symmetrix");
        String dgName = atts.getValue("name");
        String dgType = atts.getValue("type");
        SymmetrixDeviceGroup.Type typeEnum = SymmetrixDeviceGroup.Type.lookup(dgType);
        // A recognized type is replaced by its display string. A type the enum does not know stays
        // exactly as the raw attribute text.
        String typeStr = typeEnum != SymmetrixDeviceGroup.Type.UNKNOWN ? typeEnum.getDisplayStr() : dgType;
        // The first constructor argument is always null here; only the Symmetrix id, name and type
        // come from the element.
        deviceGroup = new SymmetrixDeviceGroup(null, symID, dgName, typeStr);
        // The group is added to the set as soon as the element starts. The same object stays in
        // the field for the Device children that follow.
        getModel().addDeviceGroup(deviceGroup);
    }

}
