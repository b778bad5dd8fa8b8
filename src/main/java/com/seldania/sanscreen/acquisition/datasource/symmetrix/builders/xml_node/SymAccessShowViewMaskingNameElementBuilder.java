/*
 * Reads the text of a "view_name" element and gives the matching SymmetrixAccessView to the parent
 * View_Info builder. It looks the view up on the model's current Symmetrix instance through a
 * SymKey built from the instance key and the trimmed name. Once stored in the parent, the view is
 * the shared object that the sibling builders for init_grpname and Initiators fill in. This
 * element therefore has to end before those siblings do.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixAccessView;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Map;
import java.util.Stack;

class SymAccessShowViewMaskingNameElementBuilder extends ElementBuilder<SymmetrixModelRoot>
{

  /**
   * Registered under "view_name" in the View_Info builder's sub-builder map.
   */
  public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
  {

    @Override
    public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                                                   Stack<ModelBuilder<SymmetrixModelRoot>> builders,
                                                   SymmetrixModelRoot model)
    {
      return new SymAccessShowViewMaskingNameElementBuilder(parent, model, builders);
    }

  };

  SymAccessShowViewMaskingNameElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
                                             SymmetrixModelRoot model,
                                             Stack<ModelBuilder<SymmetrixModelRoot>> builders)
  {
    super("view_name", model, parent, builders);
  }

  @Override
  public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
  {
    // No sub-builder map: only this element's own text is used.
    return null;
  }

  @Override
  public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException
  {
    super.endBuilder(builderKey, builderText);

    String viewName = builderText.trim();
    // The key joins the instance key and the trimmed name; only the name it returns is passed to
    // the lookup.
    SymmetrixAccessView.SymKey viewKey =
        new SymmetrixAccessView.SymKey(getModel().getSymmetrixInstance().getKey(), viewName);
    // The fetched or created view becomes the parent's shared view, and any earlier view set on
    // that parent is replaced.
    SymmetrixAccessView view = getModel().getSymmetrixInstance().getOrCreateSymAccessView(viewKey.getName());
    ((SymAccessShowViewInfoElementBuilder) this.getParent()).setView(view);
  }
}
