/*
 * Top-level builder for a disk listing under the SymCLI_ML element. It only knows Disk children,
 * each of which it hands to a new SymDiskElementBuilder through the factory in its map.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymDiskRootElementBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> context, SymmetrixModelRoot model) {
            return new SymDiskRootElementBuilder(parent, model, context);
        }
    };

    /**
     * Disk is the only key, so SymDiskElementBuilder is the only builder this root creates; other
     * child names have no factory in this map.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    static {
        subBuilders.put("Disk", SymDiskElementBuilder.FACTORY);
    }

    SymDiskRootElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> context){
        // SymCLI_ML is the key this builder passes to its super constructor, matching the outer
        // element of the disk output.
        super("SymCLI_ML", model, parent, context);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

}
