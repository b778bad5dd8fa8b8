/*
 * Root builder for the disk listing: it matches the SymCLI_ML document element and only passes its
 * Disk children to SymDiskBuilder. It holds no state and does no work of its own, so each disk is
 * written by the child builders into the shared SymmetrixModelRoot.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymDiskRootBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

  public final static ModelBuilderFactory<SymmetrixModelRoot> FACTORY
      = new ModelBuilderFactory<SymmetrixModelRoot> () {

    @Override
    public  ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
        Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
      return new SymDiskRootBuilder(parent, model, builders);
    }
  };

  /**
   * Disk is the only child name registered; other children of the root get no builder here.
   */
  private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders
      = new HashMap<> ();

  static {
    subBuilders.put("Disk", SymDiskBuilder.FACTORY);
  }

  SymDiskRootBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
      Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
    super("SymCLI_ML", model, parent, builders);
  }

  @Override
  public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
    return subBuilders;
  }
}
