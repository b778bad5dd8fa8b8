/*
 * Turns one BCV pair element into a source-to-target relationship on the device being built. The
 * STD and BCV child builders each format a device name and push it into this builder through
 * setSourceName and setTargetName, and the state tag goes to a generic builder. When the pair
 * element ends, endBuilder checks the state and that both names arrived. It then passes the parent
 * device and both names to DeviceUtils.createBCVDeviceEntry.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * <p>Builds the <tt>Pair_Info</tt> element for a given device, corresponding to a BCV
 * pair.
 * 
 */
class SymDevBcvPairElementBuilder extends ElementBuilder<SymmetrixModelRoot>
{
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {

        @Override
        public ModelBuilder<SymmetrixModelRoot> create(
            ModelBuilder<SymmetrixModelRoot> parent,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders,
            SymmetrixModelRoot model)
        {
            return new SymDevBcvPairElementBuilder(parent, model, builders);
        }

    };

    /**
     * Child tags handled for a pair; STD and BCV get dedicated builders that write back into this
     * one.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

    static
    {
        // Other tags are ignored
        subBuilders.put("STD",     SymDevBcvPairStdElementBuilder.FACTORY);
        subBuilders.put("BCV",     SymDevBcvPairBcvElementBuilder.FACTORY);
        subBuilders.put("state",   GenericElementBuilder.FACTORY_SYMM_MODEL);
    }

    /**
     * Set by the STD child builder; stays null if its dev_name was missing or N/A.
     */
    private String sourceName; // e.g. 000123456789:20A2
    /**
     * Set by the BCV child builder under the same rules as sourceName.
     */
    private String targetName; // e.g. 000123456789:1E0E

    SymDevBcvPairElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
        SymmetrixModelRoot model,
        Stack<ModelBuilder<SymmetrixModelRoot>> builders)
    {
        super("BCV_Pair", model, parent, builders);
    }

    public String getSourceName()
    {
        return sourceName;
    }

    public void setSourceName(String sourceName)
    {
        this.sourceName = sourceName;
    }

    public String getTargetName()
    {
        return targetName;
    }

    public void setTargetName(String targetName)
    {
        this.targetName = targetName;
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
    {
        return subBuilders;
    }

    /**
     * Relies on the STD and BCV children finishing before this element ends, because it only reads
     * the names they stored.
     */
    @Override
    public void endBuilder(String builderKey, String builderText)
        throws DataSourceErrorException, SchemaException
    {
        super.endBuilder(builderKey, builderText);

        // Relate the source device to its BCV target device.
        String state = getElementMap().getElementValue("state");
        // A missing state tag also makes the pair invalid; any other non-null state passes, so
        // only SplitNoInc or no state skips the pair.
        boolean isValidBCV = state != null && !"SplitNoInc".equals(state); // Ignore SplitNoInc pairs

        if (isValidBCV && sourceName != null && targetName != null)
        {
            // The parent must be a SymDevElementBuilder, and its device is passed on without a
            // null check here.
            SymDevElementBuilder devBuilder = (SymDevElementBuilder) getParent();
            SymmetrixBaseDevice device = devBuilder.getDevice();
            DeviceUtils.createBCVDeviceEntry(device, sourceName, targetName);
        }
    }
}
