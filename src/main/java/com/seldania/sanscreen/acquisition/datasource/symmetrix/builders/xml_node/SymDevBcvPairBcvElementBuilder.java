/*
 * Captures the device name from the BCV side of a BCV pair element and hands it to the enclosing
 * pair builder as the pair's target. Only dev_name is registered as a child tag. When the element
 * ends, a usable name is qualified with the array's Symmetrix ID through
 * DeviceUtils.formatDeviceName and stored with setTargetName. The pair builder later joins it with
 * the source name from the STD side.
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
 * <p>Builds the <tt>Pair_Info[]/BCV</tt> element for a given device.
 * 
 */
class SymDevBcvPairBcvElementBuilder extends ElementBuilder<SymmetrixModelRoot>
{
    /**
     * Factory that the pair builder registers under the BCV tag; it creates one builder per BCV
     * element.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {

        @Override
        public ModelBuilder<SymmetrixModelRoot> create(
            ModelBuilder<SymmetrixModelRoot> parent,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders,
            SymmetrixModelRoot model)
        {
            return new SymDevBcvPairBcvElementBuilder(parent, model, builders);
        }

    };

    /**
     * Static child-tag map returned by getModelSubBuilders, with dev_name as its only entry.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

    static
    {
        // Other tags are ignored
        subBuilders.put("dev_name",        GenericElementBuilder.FACTORY_SYMM_MODEL);
    }

    SymDevBcvPairBcvElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
        SymmetrixModelRoot model,
        Stack<ModelBuilder<SymmetrixModelRoot>> builders)
    {
        super("BCV", model, parent, builders);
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
        // A missing dev_name or the literal N/A sets nothing; if no target name was ever set, the
        // pair builder later skips the BCV entry.
        if (volumeName != null && (!volumeName.equals("N/A")))
        {
            // The parent must be a SymDevBcvPairElementBuilder; a name such as 1E0E becomes a
            // qualified name in the form shown on that builder's targetName field.
            SymDevBcvPairElementBuilder pairBuilder = (SymDevBcvPairElementBuilder) getParent();
            pairBuilder.setTargetName(DeviceUtils.formatDeviceName(volumeName, getModel()
                .getSymmetrixInstance().getSymId()));
            // NOTE: it is possible for the bcvPairBuilder to have source and target
            // names to be configured (i.e. source and target devices).
            // Call DeviceUtils.createBCVDeviceEntry later to move this into system model.
        }
    }
}
