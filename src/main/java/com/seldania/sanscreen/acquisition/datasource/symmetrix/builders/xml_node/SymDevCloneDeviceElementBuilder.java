/*
 * Turns one clone device element into a clone relationship on the device being built. SRC and TGT
 * are the only registered child tags, and each has its own builder. The SRC builder stores a
 * formatted source name here through setSourceName, and the target name arrives through
 * setTargetName. When the element ends and both names are set, endBuilder passes the parent device
 * and both names to DeviceUtils.createCloneDeviceEntry. Unlike the pair builders, this class
 * extends BaseModelBuilder and reads no element map of its own.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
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
 * <p>Builds the <tt>Clone_Info[]/Clone_Device</tt> element for a given device. 
 * Collects the SRC and TGT device names and hooks up the clone relationship
 * on the parent device.
 * 
 */
class SymDevCloneDeviceElementBuilder extends BaseModelBuilder<SymmetrixModelRoot>
{
    /**
     * Factory that creates one builder per clone device element, with the given parent and the
     * shared stack.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {

        @Override
        public ModelBuilder<SymmetrixModelRoot> create(
                ModelBuilder<SymmetrixModelRoot> parent,
                Stack<ModelBuilder<SymmetrixModelRoot>> builders,
                SymmetrixModelRoot model)
        {
            return new SymDevCloneDeviceElementBuilder(parent, model, builders);
        }

    };

    /**
     * Static map of the two child tags, filled once and returned by getModelSubBuilders.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

    static
    {
        subBuilders.put("SRC", SymDevCloneDeviceSrcElementBuilder.FACTORY);  
        subBuilders.put("TGT", SymDevCloneDeviceTgtElementBuilder.FACTORY);  
    }

    /**
     * Written by the SRC child; null until that child sees a name other than N/A.
     */
    private String sourceName; // e.g. 000123456789:20A2
    /**
     * Written through setTargetName; null until set.
     */
    private String targetName; // e.g. 000123456789:1E0E

    SymDevCloneDeviceElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
        SymmetrixModelRoot model,
        Stack<ModelBuilder<SymmetrixModelRoot>> builders)
    {
        super("CLONE_Device", model, parent, builders);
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
     * The child builders must have finished and stored their names before this runs, because it
     * only reads the two fields.
     */
    @Override
    public void endBuilder(String builderKey, String builderText)
        throws DataSourceErrorException, SchemaException
    {
        super.endBuilder(builderKey, builderText);

        // If either side was missing or N/A, no clone entry is created and nothing is logged.
        if ((sourceName != null) && (targetName != null))
        {
            // The parent must be a SymDevElementBuilder, or the cast throws ClassCastException.
            SymDevElementBuilder devBuilder = (SymDevElementBuilder) getParent();
            SymmetrixBaseDevice device = devBuilder.getDevice();
            DeviceUtils.createCloneDeviceEntry(device, sourceName, targetName);
        }
    }
}
