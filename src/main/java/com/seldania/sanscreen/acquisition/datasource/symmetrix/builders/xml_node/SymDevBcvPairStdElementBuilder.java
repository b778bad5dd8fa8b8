/*
 * Captures the device name from the STD side of a BCV pair element and stores it as the pair's
 * source name. Only dev_name is registered as a child tag. When the element ends, a name other
 * than N/A is qualified with the array's Symmetrix ID and passed to the parent pair builder.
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
 * <p>Builds the <tt>Pair_Info[]/STD</tt> element for a given device.
 * 
 */
class SymDevBcvPairStdElementBuilder extends ElementBuilder<SymmetrixModelRoot>
{
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {

        @Override
        public ModelBuilder<SymmetrixModelRoot> create(
            ModelBuilder<SymmetrixModelRoot> parent,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders,
            SymmetrixModelRoot model)
        {
            return new SymDevBcvPairStdElementBuilder(parent, model, builders);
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

    SymDevBcvPairStdElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
        SymmetrixModelRoot model,
        Stack<ModelBuilder<SymmetrixModelRoot>> builders)
    {
        super("STD", model, parent, builders);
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

        // Read after the base endBuilder has run.
        String volumeName = getElementMap().getElementValue("dev_name");
        // If dev_name is absent or N/A, nothing is set, and a pair that never gets a source name
        // produces no BCV entry.
        if (volumeName != null && (!volumeName.equals("N/A")))
        {
            // Requires a SymDevBcvPairElementBuilder parent; a name such as 20A2 is formatted with
            // the Symmetrix ID into the form shown on that builder's sourceName field.
            SymDevBcvPairElementBuilder pairBuilder = (SymDevBcvPairElementBuilder) getParent();
            pairBuilder.setSourceName(DeviceUtils.formatDeviceName(volumeName, getModel()
                .getSymmetrixInstance().getSymId()));
        }
    }
}
