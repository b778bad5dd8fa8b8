/*
 * Root builder for the "SymCLI_ML" element of the view listing. Its only sub-builder route sends
 * each "View_Info" child to a fresh SymAccessShowViewInfoElementBuilder, which then handles the
 * names, initiators and devices of that view. Unlike the other builders here, it extends
 * BaseModelBuilder rather than ElementBuilder and adds no end handling of its own.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymAccessShowViewRootElementBuilder extends BaseModelBuilder<SymmetrixModelRoot>
{
  public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
  {
    @Override
    public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                                                   Stack<ModelBuilder<SymmetrixModelRoot>> builders,
                                                   SymmetrixModelRoot model)
    {
      return new SymAccessShowViewRootElementBuilder(parent, model, builders);
    }
  };

  /**
   * Static and filled once in the static block; unlike the other maps it is not final, and the
   * same instance is returned on every call.
   */
  private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders =
      new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

  static
  {
    subBuilders.put("View_Info", SymAccessShowViewInfoElementBuilder.FACTORY);
  }

  SymAccessShowViewRootElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
                                      SymmetrixModelRoot model,
                                      Stack<ModelBuilder<SymmetrixModelRoot>> builders)
  {
    // The root element name this builder answers to.
    super("SymCLI_ML", model, parent, builders);
  }

  @Override
  public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
  {
    return subBuilders;
  }
}
