/*
 * Reads the Flags element of a device and applies it when the element closes. The meta,
 * gatekeeper, vcm and ckd children are captured as plain values and applied to the device held by
 * the parent Device builder. The meta value sets the device's meta type, which may replace that
 * device with a converted one stored back on the parent. A meta member the instance does not yet
 * know marks the parent as processing a temporary member, and the three boolean flags are then set
 * on the resulting device.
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
 * <pre>
 * 
 * &lt;Flags&gt;
 * - &lt;meta&gt;meta name&lt;/meta&gt;
 * - &lt;gatekeeper&gt;&lt;/gatekeeper&gt;
 * - &lt;vcm&gt;&lt;/vcm&gt;
 * - &lt;ckd&gt;&lt;/ckd&gt;
 * &lt;/Flags&gt;
 * </pre>
 * 
 * 
 * 
 */

class SymDevFlagsElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {

        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                Stack<ModelBuilder<SymmetrixModelRoot>> builderStack, SymmetrixModelRoot model) {
            return new SymDevFlagsElementBuilder(parent, model, builderStack);
        }
    };
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();
    static {
        subBuilders.put("meta", GenericElementBuilder.FACTORY_SYMM_MODEL); 
        subBuilders.put("gatekeeper", GenericElementBuilder.FACTORY_SYMM_MODEL); 
        subBuilders.put("vcm", GenericElementBuilder.FACTORY_SYMM_MODEL); 
        subBuilders.put("ckd", GenericElementBuilder.FACTORY_SYMM_MODEL); 
    }

    SymDevFlagsElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
            Stack<ModelBuilder<SymmetrixModelRoot>> builderStack) {
        super("Flags", model, parent, builderStack);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String name, String text) throws DataSourceErrorException, SchemaException {
        super.endBuilder(name, text);
        SymDevElementBuilder parent = (SymDevElementBuilder)this.getParent();
        
        // MetaType.valueOf needs the meta text to match a constant name exactly, including case.
        // Any other text makes it throw IllegalArgumentException.
        SymmetrixBaseDevice.MetaType metaType = SymmetrixBaseDevice.MetaType.valueOf(this.getElementMap().getElementValue("meta", true));
        // The original device is kept in its own variable because its name is used in the member
        // lookup below, after the parent already holds the converted device.
        SymmetrixBaseDevice scratchDevice = parent.getDevice();  
        SymmetrixBaseDevice newDevice = DeviceUtils.convertScratchDeviceToMetaType(scratchDevice, metaType);
        // Storing the converted device on the parent means later siblings such as Front_End, and
        // the parent's own end step, work on it.
        parent.setDevice(newDevice); 
        
        // In case we don't yet know about the meta device that this may be a member of, then
        // store these member devices somewhere where we can find them later
        if (SymmetrixBaseDevice.MetaType.Member == metaType && this.getModel().getSymmetrixInstance().getMemberDeviceByName(scratchDevice.getName()) == null) {
            // Only a member whose name the instance cannot yet resolve as a member device is
            // flagged. Other meta types and members already known leave the flag as it was.
            parent.setProcessingTemporaryMember(true);
        }
        
        // Boolean.parseBoolean gives true only for the text true, in any letter case. A missing
        // element gives null and so false, as do texts such as yes or 1.
        newDevice.setGateKeeper(Boolean.parseBoolean(this.getElementMap().getElementValue("gatekeeper")));
        newDevice.setVcm(Boolean.parseBoolean(this.getElementMap().getElementValue("vcm")));
        newDevice.setCkd(Boolean.parseBoolean(this.getElementMap().getElementValue("ckd")));
    }
}
