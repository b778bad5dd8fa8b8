/*
 * Records which back-end disk group a device's Disk element belongs to, for arrays where
 * isVmax3OrPowerMax holds. The disk_group and disk_group_name child tags go to generic builders
 * through the sub-builder map. When the Disk element ends, endBuilder reads disk_group_name from
 * the element map and gets the device from the parent Hyper builder, which asks its own parent. It
 * resolves the name through the instance's disk-group-to-pool map into a composite key and sets
 * that key on the device.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDiskGroupInfo;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixStorageResourcePool;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;

/** 
 * Build Disk back end element for device.
 * 
 */
public class SymDevBackEndHyperDiskElementBuilder extends ElementBuilder<SymmetrixModelRoot>
{
    private static final Logger logger = Logger.getLogger(SymDevBackEndHyperDiskElementBuilder.class);

    /**
     * Factory that the Hyper builder registers under the Disk tag; each call creates a new builder
     * for one Disk element, with the given parent and the shared builder stack.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {

        @Override
        public ModelBuilder<SymmetrixModelRoot> create(
            ModelBuilder<SymmetrixModelRoot> parent,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders,
            SymmetrixModelRoot model)
        {
            return new SymDevBackEndHyperDiskElementBuilder(parent, model, builders);
        }

    };

    /**
     * Child tags this builder handles, keyed by tag name; every instance shares the map, which the
     * static block fills once.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

    static
    {
        subBuilders.put("disk_group",       GenericElementBuilder.FACTORY_SYMM_MODEL);           // <disk_group>
        subBuilders.put("disk_group_name",  GenericElementBuilder.FACTORY_SYMM_MODEL);           // <disk_group_name>
    }

    SymDevBackEndHyperDiskElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
        SymmetrixModelRoot model,
        Stack<ModelBuilder<SymmetrixModelRoot>> builders)
    {
        super("Disk", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
    {
        return subBuilders;
    }

    /**
     * Calls the base endBuilder before reading the element map, and does nothing more unless there
     * is a device, the array type check passes and a disk group name is present.
     */
    @Override
    public void endBuilder(String builderKey, String builderText)
        throws DataSourceErrorException, SchemaException
    {
        super.endBuilder(builderKey, builderText);

        // The cast requires this builder to sit under a SymDevBackEndHyperElementBuilder; any
        // other parent throws ClassCastException here.
        SymDevBackEndHyperElementBuilder hyperBuilder = (SymDevBackEndHyperElementBuilder) getParent();
        SymmetrixBaseDevice device = hyperBuilder.getDevice();
        if (device != null && isVmax3OrPowerMax())
        {
            String diskGroupName = getElementMap().getElementValue("disk_group_name");
            if (diskGroupName != null)
            {
                // Resolve the storage resource pool the disk group belongs to
                SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
                // The pool map must already hold this disk group name when the Disk element ends,
                // because the lookup happens only here and a miss is not retried.
                SymmetrixStorageResourcePool.SymKey srpKey = symmetrix.getDiskGroupNameToSrpMap()
                    .get(diskGroupName);
                if (srpKey != null)
                {
                    // The key is built from both the pool key and the group name, not from the
                    // name alone.
                    SymmetrixDiskGroupInfo.SymKey diskGroupKey = new SymmetrixDiskGroupInfo.SymKey(srpKey,
                        diskGroupName);
                    device.setBackEndDiskGroupRef(diskGroupKey);
                }
                else
                {
                    // On a miss this call leaves the device's back-end disk group reference unset
                    // and processing continues.
                    logger.warn("Can not find Storage Resource Pool for disk group "
                        + diskGroupName);
                }
            }
        }
    }

    private boolean isVmax3OrPowerMax()
    {
        return getModel().getSymmetrixInstance().isVmax3OrPowerMax();
    }

}
