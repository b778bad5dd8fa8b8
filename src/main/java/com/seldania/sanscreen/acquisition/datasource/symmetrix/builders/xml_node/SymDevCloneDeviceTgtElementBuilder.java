/*
 * Handles the TGT child of a clone device element by collecting the nested dev_name text through a
 * generic child builder. When the element closes, it formats that name with the array's Symmetrix
 * ID and passes it up as the clone target name. The parent builder must be a
 * SymDevCloneDeviceElementBuilder, because endBuilder casts to it.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymDevCloneDeviceTgtElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
            Stack<ModelBuilder<SymmetrixModelRoot>> builderStack,
            SymmetrixModelRoot model) {
            return new SymDevCloneDeviceTgtElementBuilder(parent, model, builderStack);
        }
    };
    /**
     * Static and shared by every instance, and dev_name is the only child registered in it.
     * getModelSubBuilders hands back this same map rather than a copy.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    static {
        subBuilders.put("dev_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
    }

    SymDevCloneDeviceTgtElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
                                       Stack<ModelBuilder<SymmetrixModelRoot>> builderStack) {
        super("TGT", model, parent, builderStack);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String name, String text) throws DataSourceErrorException, SchemaException {
        super.endBuilder(name, text);

        String deviceName = this.getElementMap().getElementValue("dev_name");
        // A missing dev_name, or the literal placeholder N/A, leaves the parent's target name
        // unset. Any other value is formatted together with the Symmetrix ID of the instance being
        // built.
        if (deviceName != null && !deviceName.equals("N/A")) {
            ((SymDevCloneDeviceElementBuilder) this.getParent()).
                setTargetName(DeviceUtils.formatDeviceName(deviceName, this.getModel().getSymmetrixInstance().getSymId()));
        }
    }
}
