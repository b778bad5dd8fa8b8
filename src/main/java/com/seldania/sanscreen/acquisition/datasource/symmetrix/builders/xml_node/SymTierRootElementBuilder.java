/*
 * Handles the root element, tagged "SymCLI_ML", of tier listing output, and sends each "Tier_Info"
 * child to SymTierInfoElementBuilder through a static name-to-factory map. FACTORY builds an
 * instance from the parent builder, the shared builder stack and the model.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymTierRootElementBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

  public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
    @Override
    public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                                                   Stack<ModelBuilder<SymmetrixModelRoot>> builders,
                                                   SymmetrixModelRoot model) {
      return new SymTierRootElementBuilder(parent, model, builders);
    }
  };

  /**
   * One map for all instances, filled once when the class loads.
   */
  private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

  static {
    subBuilders.put("Tier_Info", SymTierInfoElementBuilder.FACTORY);
  }


  SymTierRootElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
    // SymStorageGroupRootElementBuilder uses the same tag, so which set of children is recognised
    // depends on which root factory is used.
    super("SymCLI_ML", model, parent, builders);
  }


  @Override
  public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
    return subBuilders;
  }
}
