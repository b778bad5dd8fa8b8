/*
 * Handles one Meta_Device element inside a Meta element: it collects the dev_name and megabytes
 * children and, on close, links devices into meta head and member relationships in the model. It
 * reads the device from the Meta builder and a temporary-member flag from the device builder two
 * levels up. If the flag is set, the current device becomes a member of the head named by
 * dev_name, the head is created if absent, and the device builder switches to that member. If
 * instead the device is a head, the named member is found or created and given a rank from the
 * Meta builder's counter and a capacity from megabytes.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixMemberDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixMetaDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/*
 * <Meta_Device>
 * <meta_device_flag/> - 0=meta header, 1=meta member
 * Device information, innermost element exists generically for metas, meta header, meta members
 * <dev_name>0007D</dev_name>  - Phy name
 * <megabytes>17255</megabytes> - Size in MB
 * </Meta_Device>
 * </Meta>
 */
class SymDevMetaMemberElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot> () {

        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymDevMetaMemberElementBuilder(parent, model, builders);
        }
    };

    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    static {
        subBuilders.put("dev_name",
                GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("megabytes",
                GenericElementBuilder.FACTORY_SYMM_MODEL);
    }

    SymDevMetaMemberElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("Meta_Device", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String builderKey, String builderText)
            throws DataSourceErrorException, SchemaException {
        super.endBuilder(builderKey, builderText);

        // Both casts assume the parent chain runs device element, then Meta, then this element.
        SymmetrixBaseDevice device = ((SymDevMetaElementBuilder)getParent()).getDevice();
        SymDevElementBuilder grandParent = (SymDevElementBuilder)((SymDevMetaElementBuilder)getParent()).getParent();
        boolean processingTemporaryMember = grandParent.isProcessingTemporaryMember();

        // A device that is neither a head nor a temporary member makes its Meta_Device entries
        // no-ops.
        if ((device.getMetaType() == SymmetrixBaseDevice.MetaType.Head) || processingTemporaryMember) {
            // The name is formatted from dev_name and the array's sym id by DeviceUtils; in the
            // member branch it names the meta head, and in the head branch it names a member.
            String metaName = DeviceUtils.formatDeviceName(getElementMap().getElementValue("dev_name",true),getModel().getSymmetrixInstance().getSymId());
            if (processingTemporaryMember) {
                // Handle a Member
                SymmetrixDevice.SymKey metaParentKey = new SymmetrixDevice.SymKey(getModel().getSymmetrixInstance().getKey(), metaName);
                SymmetrixMetaDevice metaParent;

                // Reuses a head already in the device collection; otherwise a head is created and
                // added, so a member met before its head still gets a parent.
                if (getModel().getSymmetrixInstance().getDevices().containsKey(metaParentKey)) {
                    metaParent = (SymmetrixMetaDevice)getModel().getSymmetrixInstance().getDevices().get(metaParentKey);
                } else {
                    metaParent = getModel().getSymmetrixInstance().createMetaHeadDevice(metaName);
                    getModel().getSymmetrixInstance().getDevices().add(metaParent);
                }

                // The member takes the temporary device's name, and copyToDevice moves the
                // temporary device's collected data onto it.
                SymmetrixMemberDevice member = metaParent.createMemberDevice(device.getName());
                device.copyToDevice(member);

                metaParent.addMemberDevice(member);
                // Resume adding things to the actual sym dev element
                grandParent.setDevice(member);
                grandParent.setProcessingTemporaryMember(false);
            } else {
                // Handle a Head
                SymmetrixMetaDevice metaDevice = (SymmetrixMetaDevice)device;

                // If a member of that name already exists in the array, it is updated rather than
                // created a second time.
                SymmetrixMemberDevice member = getModel().getSymmetrixInstance().getMemberDeviceByName(metaName);
                if (member != null) {
                    // Likely was already created with two-phase creation process.  metaDevice should already be pointing to device
                } else {
                    member = metaDevice.createMemberDevice(metaName);

                    metaDevice.addMemberDevice(member);
                }

                // Rank follows document order through the Meta builder's counter: the first
                // Meta_Device under a head gets 1, the next 2.
                int metaMemberPointer = ((SymDevMetaElementBuilder)super.getParent()).getMetaProcessedCount();
                // megabytes is parsed as a long in 1024-based MB, so 17255 becomes a 17255 MB
                // capacity; a missing or non-numeric value makes Long.parseLong throw
                // NumberFormatException.
                Capacity capacity = Capacity.create(Long.parseLong(getElementMap().getElementValue("megabytes")), Capacity.Unit.MB_1024);

                member.setRank(metaMemberPointer);
                member.setCapacity(capacity);

                ((SymDevMetaElementBuilder)super.getParent()).setMetaProcessedCount(metaMemberPointer + 1);
            }
        }

    }

}
