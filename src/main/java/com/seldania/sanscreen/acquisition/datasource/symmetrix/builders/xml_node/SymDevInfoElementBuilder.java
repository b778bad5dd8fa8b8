/*
 * Creates the device for a Device element from its Dev_Info child and records its basic
 * attributes. When the element closes, the name is formatted with the array's Symmetrix ID, the
 * device is created on the Symmetrix instance and handed to the parent Device builder. Its
 * configuration, status, RAID-S setting, storage resource pool and encapsulation details are then
 * filled in. An encapsulated device with a WWN is also indexed by that WWN, and because the
 * parent's device is first set here, siblings that read it depend on this element closing before
 * them.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceConfig;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixStorageResourcePool;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

/**
 * <pre>
 * 
 * &lt;Dev_Info&gt;
 * - &lt;dev_name&gt;Dev Name&lt;/dev_name&gt;
 * - &lt;configuration&gt;Configuration&lt;/configuration&gt;
 * - &lt;status&gt;Status&lt;/status&gt;
 * - &lt;raid_s_cfg&gt;Raid Config&lt;/raid_s_cfg&gt;
 * - &lt;SRP_name&gt;SRP&lt;/SRP_name&gt;
 * - &lt;encapsulated&gt;Encapsulated&lt;/encapsulated&gt;
 * - &lt;encapsulated_wwn&gt;Encapsulated WWN&lt;/encapsulated_wwn&gt;
 * - &lt;encapsulated_array_id&gt;Encapsulated Array Id&lt;/encapsulated_array_id&gt;
 * - &lt;encapsulated_device_name&gt;Encapsulated Device Name&lt;/encapsulated_device_name&gt;
 * &lt;/Dev_Info&gt;
 * </pre>
 *
 */
class SymDevInfoElementBuilder extends ElementBuilder<SymmetrixModelRoot> 
{
    /**
     * The lambda receives parent, builderStack and model but passes them to the constructor as
     * parent, model, builderStack.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = ((parent, builderStack, model) -> new SymDevInfoElementBuilder(
            parent, model, builderStack));

    /**
     * All nine child names use the generic builder, and endBuilder reads them back by the same
     * names.
     */
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();
    static {
        subBuilders.put("dev_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("configuration", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("status", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("raid_s_cfg", GenericElementBuilder.FACTORY_SYMM_MODEL); 
        subBuilders.put("SRP_name", GenericElementBuilder.FACTORY_SYMM_MODEL); 
        subBuilders.put("encapsulated", GenericElementBuilder.FACTORY_SYMM_MODEL); 
        subBuilders.put("encapsulated_wwn", GenericElementBuilder.FACTORY_SYMM_MODEL); 
        subBuilders.put("encapsulated_array_id", GenericElementBuilder.FACTORY_SYMM_MODEL); 
        subBuilders.put("encapsulated_device_name", GenericElementBuilder.FACTORY_SYMM_MODEL); 
    }

    SymDevInfoElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, 
            Stack<ModelBuilder<SymmetrixModelRoot>> builderStack) {
        super("Dev_Info", model, parent, builderStack);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String name, String text) throws DataSourceErrorException, SchemaException {
        super.endBuilder(name, text);
        
        // The raw dev_name is combined with the instance's Symmetrix ID, so the device is created
        // under the formatted name rather than the raw text.
        String devName = DeviceUtils.formatDeviceName(
                this.getElementMap().getElementValue("dev_name", true),
                this.getModel().getSymmetrixInstance().getSymId());

        // Storing the new device on the parent is what lets later siblings and the parent's end
        // step get it from getDevice.
        SymmetrixDevice device = this.getModel().getSymmetrixInstance().createDevice(devName);
        ((SymDevElementBuilder)this.getParent()).setDevice(device);
        
        SymmetrixDeviceConfig devConfig = SymmetrixDeviceConfig.fromConfigurationString(this.getElementMap().getElementValue("configuration", true));
        device.setDeviceConfig(devConfig);
        
        // status may be absent, and it is set as read, null included.
        String status = this.getElementMap().getElementValue("status");
        device.setStatus(status);
        
        // The raid_s_cfg text, which may be null, is interpreted by DeviceUtils rather than stored
        // directly.
        DeviceUtils.figureOutRaidSSetting(device, this.getElementMap().getElementValue("raid_s_cfg"));

        String srpName = this.getElementMap().getElementValue("SRP_name");
        // A missing SRP_name, or the placeholder N/A, leaves the pool reference unset. Otherwise
        // the reference is keyed by the instance key together with the pool name.
        if (srpName != null && !"N/A".equals(srpName)) {
            device.setSrpPoolRef(new SymmetrixStorageResourcePool.SymKey(this.getModel().getSymmetrixInstance().getKey(),
                    srpName));
        }
        
        // The encapsulation check below comes after this call, so it sees the device as this call
        // leaves it.
        DeviceUtils.figureOutEncapsulation(device, this.getElementMap());
        
        // Put the encapsulated device into the reverse lookup map by its encapsulated WWN
        if (device.isEncapsulated() && StringUtils.isNotEmpty(device.getEncapsulatedWwn())) {
            // The index maps the encapsulated WWN to the device's key. A device whose WWN is null
            // or empty is left out.
            this.getModel().getSymmetrixInstance().getDevicesByEncapsulatedWwn().put(device.getEncapsulatedWwn(), device.getKey());
        }
    }
}
