/*
 * Root builder for the Symmetrix list document: it matches the SymCLI_ML element that
 * SymListXMLHandler starts from, and hands each Symmetrix child to SymListSymmetrixBuilder. It
 * keeps no state and writes nothing itself; entries reach the SymmetrixSet only through the child
 * builders.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymListRootBuilder extends BaseModelBuilder<SymmetrixSet> {

  public final static ModelBuilderFactory<SymmetrixSet> FACTORY =
      new ModelBuilderFactory<SymmetrixSet> () {

    @Override
    public  ModelBuilder<SymmetrixSet> create(ModelBuilder<SymmetrixSet> parent,
        Stack<ModelBuilder<SymmetrixSet>> builders, SymmetrixSet model) {
      return new SymListRootBuilder(parent, model, builders);
    }
  };

  /**
   * Symmetrix is the only child element given a builder at this level.
   */
  private static Map<String, ModelBuilderFactory<SymmetrixSet>> subBuilders
      = new HashMap<> ();

  static {
    subBuilders.put("Symmetrix", SymListSymmetrixBuilder.FACTORY);
  }

  SymListRootBuilder(ModelBuilder<SymmetrixSet> parent, SymmetrixSet model,
      Stack<ModelBuilder<SymmetrixSet>> builders) {
    super("SymCLI_ML", model, parent, builders);
  }

  @Override
  public Map<String, ModelBuilderFactory<SymmetrixSet>> getModelSubBuilders() {
    return subBuilders;
  }

}
