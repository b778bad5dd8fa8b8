/*
 * Registers the single usable_capacity_gigabytes child of a Disk_Group_Totals element with the
 * generic element factory, so its text is collected under that name. The class overrides only
 * getModelSubBuilders and has no endBuilder of its own, so it writes nothing to the model itself.
 * The sample value 199180.0 carries a decimal point, unlike the integer capacity in each
 * Disk_Group_Info.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * <Disk_Group_Totals>
 * <usable_capacity_gigabytes>199180.0</usable_capacity_gigabytes>
 * </Disk_Group_Totals>
 */

public class SymCfgSrpDiskGroupTotalsElementBuilder extends ElementBuilder<SymmetrixModelRoot> {
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(
            ModelBuilder<SymmetrixModelRoot> parent,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders,
            SymmetrixModelRoot model) {
            return new SymCfgSrpDiskGroupTotalsElementBuilder(parent, model, builders);
        }
    };
    /**
     * Static and filled once at class initialisation, so all instances share this one-entry table.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    static {
        subBuilders.put("usable_capacity_gigabytes", GenericElementBuilder.FACTORY_SYMM_MODEL);
    }

    SymCfgSrpDiskGroupTotalsElementBuilder(
        ModelBuilder<SymmetrixModelRoot> parent,
        SymmetrixModelRoot model,
        Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("Disk_Group_Totals", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }
}
