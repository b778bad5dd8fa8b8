/*
 * Reads a device's Capacity element and stores its cylinder count and its size on the device held
 * by the parent device builder. Only cylinders and megabytes are registered as child tags, and
 * endBuilder reads both as integers from the element map when the element ends.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * <p>Builds the <tt>Capacity</tt> element for a given device.
 * 
 */
class SymDevCapacityElementBuilder extends ElementBuilder<SymmetrixModelRoot>
{
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {

        @Override
        public ModelBuilder<SymmetrixModelRoot> create(
            ModelBuilder<SymmetrixModelRoot> parent,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders,
            SymmetrixModelRoot model)
        {
            return new SymDevCapacityElementBuilder(parent, model, builders);
        }

    };

    /**
     * Static map shared by all instances and returned by getModelSubBuilders.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

    static
    {
        // Other capacity tags are ignored
        subBuilders.put("cylinders",        GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("megabytes",        GenericElementBuilder.FACTORY_SYMM_MODEL);
    }

    SymDevCapacityElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
        SymmetrixModelRoot model,
        Stack<ModelBuilder<SymmetrixModelRoot>> builders)
    {
        super("Capacity", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
    {
        return subBuilders;
    }

    /**
     * Reads both values after the base endBuilder; the parent must be a SymDevElementBuilder, and
     * its device is used without a null check.
     */
    @Override
    public void endBuilder(String builderKey, String builderText)
        throws DataSourceErrorException, SchemaException
    {
        super.endBuilder(builderKey, builderText);

        SymDevElementBuilder devBuilder = (SymDevElementBuilder) getParent();
        SymmetrixBaseDevice device = devBuilder.getDevice();
        // The cylinders value goes to the device unchanged, with no unit conversion.
        device.setCylinders(getElementMap().getElementValueAsInt("cylinders", true));

        // <Capacity>
        //   The megabytes field is used as is, in 1024-based megabytes.

        long capacityInMegs = getElementMap().getElementValueAsInt("megabytes", true).intValue();
        // The int megabyte count is widened to long and given the 1024-based megabyte unit, so a
        // value of 10240 is stored as 10240 MB_1024, which is 10 in 1024-based gigabytes.
        device.setCapacity(Capacity.create(capacityInMegs, Capacity.Unit.MB_1024));
    }

}
