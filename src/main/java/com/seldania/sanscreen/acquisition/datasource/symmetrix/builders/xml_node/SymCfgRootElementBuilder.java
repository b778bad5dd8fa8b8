/*
 * Dispatches the children of the SymCLI_ML document root. Each of nine child tags is mapped to the
 * factory of its own builder, which is created with this builder as parent and with the shared
 * model root. Unlike the per-element builders, it extends BaseModelBuilder and defines no
 * endBuilder of its own, so it writes nothing to the model directly. All model updates come from
 * the child builders.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymCfgRootElementBuilder extends BaseModelBuilder<SymmetrixModelRoot> {
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(
            ModelBuilder<SymmetrixModelRoot> parent,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders,
            SymmetrixModelRoot model) {
            return new SymCfgRootElementBuilder(parent, model, builders);
        }
    };
    /**
     * Static and filled once in the static block at class initialisation, so every root builder
     * returns the same table. Supporting a new child element means adding an entry here.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    SymCfgRootElementBuilder(
        ModelBuilder<SymmetrixModelRoot> parent,
        SymmetrixModelRoot model,
        Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("SymCLI_ML", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    static {
        subBuilders.put("Symm_Info", SymCfgSymmetrixElementBuilder.FACTORY);
        subBuilders.put("Enginuity", SymCfgEnginuityElementBuilder.FACTORY);
        subBuilders.put("SYMCLI", SymCfgSYMCLIElementBuilder.FACTORY);
        subBuilders.put("SYMAPI", SymCfgSYMAPIElementBuilder.FACTORY);
        subBuilders.put("SYMAPI_Server", SymCfgSYMAPIServerElementBuilder.FACTORY);
        subBuilders.put("Microcode", SymCfgMicrocodeElementBuilder.FACTORY);
        subBuilders.put("Flags", SymCfgFlagsElementBuilder.FACTORY);
        subBuilders.put("Director", SymCfgDirectorElementBuilder.FACTORY);
        subBuilders.put("Cache", SymCfgCacheElementBuilder.FACTORY);
    }
}
