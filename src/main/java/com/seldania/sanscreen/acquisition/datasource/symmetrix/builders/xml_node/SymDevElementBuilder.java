/*
 * Builds one storage device from a Device element by sending each known child element to its own
 * builder and then finishing the result. This builder holds the device: the Dev_Info child creates
 * it and stores it with setDevice, the Flags child may swap it for a meta-typed replacement, and
 * children such as Front_End read it back through getDevice. When the element closes, the device
 * type is filled in and the build is finished on whatever device is held at that point.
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
 * <pre>
 * 
 *   &lt;Device&gt;
 *     &lt;Dev_Info&gt;
 *     &lt;Capacity&gt;
 *     &lt;Label&gt;
 *     &lt;Flags&gt;
 *     &lt;Device_External_Identity&gt;
 *     &lt;Front_End&gt;
 *     &lt;Meta&gt;
 *     &lt;CLONE_Device&gt;
 *     &lt;BCV_Pair&gt;
 *     &lt;RDF&gt;
 *     &lt;Product&gt;
 *     &lt;Back_End&gt;
 *   &lt;/Device&gt;
 * </pre>
 * 
 *
 */
class SymDevElementBuilder extends BaseModelBuilder<SymmetrixModelRoot>{

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new  ModelBuilderFactory<SymmetrixModelRoot>() {

        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
            Stack<ModelBuilder<SymmetrixModelRoot>> builderStack, SymmetrixModelRoot model) {
            return new SymDevElementBuilder(parent, model, builderStack);
        }
    };
    
    /**
     * Keyed by child element name, matching the layout in the class comment. It is static, so one
     * map serves every Device builder, and getModelSubBuilders returns it directly.
     */
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();
    static {
        subBuilders.put("Dev_Info",  SymDevInfoElementBuilder.FACTORY);
        subBuilders.put("Capacity",  SymDevCapacityElementBuilder.FACTORY);
        subBuilders.put("Label",  SymDevLabelElementBuilder.FACTORY);
        subBuilders.put("Flags",  SymDevFlagsElementBuilder.FACTORY);
        subBuilders.put("Device_External_Identity",  SymDevExternalIdElementBuilder.FACTORY);
        subBuilders.put("Front_End",  SymDevFrontEndElementBuilder.FACTORY);
        subBuilders.put("Meta",  SymDevMetaElementBuilder.FACTORY);
        subBuilders.put("CLONE_Device",  SymDevCloneDeviceElementBuilder.FACTORY);
        subBuilders.put("BCV_Pair",  SymDevBcvPairElementBuilder.FACTORY);
        subBuilders.put("RDF",  SymDevRdfElementBuilder.FACTORY);
        subBuilders.put("Product",  SymDevProductElementBuilder.FACTORY);
        subBuilders.put("Back_End",  SymDevBackEndElementBuilder.FACTORY);
    } 

    /**
     * Starts null and changes only through setDevice. Dev_Info sets it first, so Flags, Front_End
     * and the end step here all depend on Dev_Info appearing earlier within the Device element.
     */
    private SymmetrixBaseDevice device;
    /**
     * The Flags builder sets this to true for a meta member whose name the Symmetrix instance does
     * not yet know as a member device. This class never sets it back to false.
     */
    private boolean processingTemporaryMember = Boolean.FALSE;

    SymDevElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
            Stack<ModelBuilder<SymmetrixModelRoot>> builderStack) {
        super("Device", model, parent, builderStack);
    }
    
    public SymmetrixBaseDevice getDevice() {
        return device;
    }

    public void setDevice(SymmetrixBaseDevice device) {
        this.device = device;
    }

    public boolean isProcessingTemporaryMember() {
        return processingTemporaryMember;
    }

    public void setProcessingTemporaryMember(boolean processingTemporaryMember) {
        this.processingTemporaryMember = processingTemporaryMember;
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String name, String text) throws DataSourceErrorException, SchemaException {
        super.endBuilder(name, text);
        // Both calls act on the device as it stands after every child has closed, so a replacement
        // made by Flags is the one that gets typed and finished. Without a Dev_Info child, the
        // field is still null here.
        DeviceUtils.fillInDeviceType(this.device);
        DeviceUtils.finishDeviceBuild(this.device);
    }

}
