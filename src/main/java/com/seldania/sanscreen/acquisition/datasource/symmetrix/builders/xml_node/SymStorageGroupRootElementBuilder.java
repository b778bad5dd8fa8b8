/*
 * Handles the root element, tagged "SymCLI_ML", of storage-group listing output, and passes each
 * child "SG" element to SymStorageGroupSGElementBuilder through a name-to-factory map. FACTORY
 * builds an instance from the parent builder, the shared builder stack and the model. Those three
 * values then go to the base class.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymStorageGroupRootElementBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

  public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
    @Override
    public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                                                   Stack<ModelBuilder<SymmetrixModelRoot>> builders,
                                                   SymmetrixModelRoot model) {
      return new SymStorageGroupRootElementBuilder(parent, model, builders);
    }
  };

  /**
   * Static, so every instance of this root builder shares one map, filled once when the class
   * loads.
   */
  private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

  static {
    subBuilders.put("SG", SymStorageGroupSGElementBuilder.FACTORY);
  }


  SymStorageGroupRootElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
    // SymTierRootElementBuilder uses the same "SymCLI_ML" tag, so the tag alone does not tell the
    // two roots apart; the factory a caller picks decides which children are recognised.
    super("SymCLI_ML", model, parent, builders);
  }


  /**
   * Returns the shared static map itself, so any change a caller makes to it would affect every
   * instance.
   */
  @Override
  public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
    return subBuilders;
  }

}
