/*
 * Captures the source device name of a clone device element and hands it to the enclosing clone
 * builder. Only dev_name is registered as a child tag. When the element ends, the name is checked
 * against N/A and qualified with the array's Symmetrix ID through DeviceUtils.formatDeviceName. It
 * is then stored with setSourceName so the parent can later pair it with the target.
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

/**
 * <p>Builds the <tt>Clone_Info[]/Clone_Device/SRC</tt> element for a given device.
 * 
 */
class SymDevCloneDeviceSrcElementBuilder extends ElementBuilder<SymmetrixModelRoot>
{
    /**
     * Factory that the clone device builder registers under the SRC tag; each call creates a new
     * builder for one SRC element.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {

        @Override
        public ModelBuilder<SymmetrixModelRoot> create(
                ModelBuilder<SymmetrixModelRoot> parent,
                Stack<ModelBuilder<SymmetrixModelRoot>> builders,
                SymmetrixModelRoot model)
        {
            return new SymDevCloneDeviceSrcElementBuilder(parent, model, builders);
        }

    };

    /**
     * Static map with dev_name as its only entry, shared by every instance.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = 
                    new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

    static
    {
        // Other tags are ignored
        subBuilders.put("dev_name",        GenericElementBuilder.FACTORY_SYMM_MODEL);
    }

    SymDevCloneDeviceSrcElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
                                       SymmetrixModelRoot model,
                                       Stack<ModelBuilder<SymmetrixModelRoot>> builders)
    {
        super("SRC", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
    {
        return subBuilders;
    }

    @Override
    public void endBuilder(String builderKey, String builderText)
        throws DataSourceErrorException, SchemaException
    {
        super.endBuilder(builderKey, builderText);

        // Read only after the base endBuilder has run.
        String volumeName = getElementMap().getElementValue("dev_name");
        // A missing dev_name or the literal N/A sets nothing, so the parent's source name stays as
        // it was, and if it was never set no clone entry is made.
        if (volumeName != null && (!volumeName.equals("N/A")))
        {
            // The parent must be a SymDevCloneDeviceElementBuilder; a name such as 20A2 is
            // formatted into the form shown on that builder's sourceName field.
            SymDevCloneDeviceElementBuilder pairBuilder = (SymDevCloneDeviceElementBuilder) getParent();
            pairBuilder.setSourceName(DeviceUtils.formatDeviceName(volumeName,
                                                                    getModel().getSymmetrixInstance().getSymId()));
            // NOTE: it is possible for the cloneDeviceBuilder to have source and target
            // names to be configured (i.e. source and target devices).
            // Call DeviceUtils.createCloneDeviceEntry later to move this into system
            // model.
        }
    }
}
