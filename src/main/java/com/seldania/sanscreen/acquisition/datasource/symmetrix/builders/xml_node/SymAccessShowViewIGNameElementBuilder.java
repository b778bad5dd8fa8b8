/*
 * Turns the text of an "init_grpname" element into the initiator group name of the view held by
 * the parent View_Info builder. It trims the text and drops a trailing " *" marker. It checks the
 * name against the group names already added to that view, for instance by the Initiators builder
 * when it ends. A match is treated as a nested group, and the parent's Director_Identification
 * sub-builder is then switched off. The parent must have received its view from the view_name
 * element before this element ends.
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

class SymAccessShowViewIGNameElementBuilder extends ElementBuilder<SymmetrixModelRoot>
{

  /**
   * Registered under "init_grpname" in the View_Info builder's sub-builder map; each call builds a
   * fresh instance tied to the given parent and stack.
   */
  public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
  {

    @Override
    public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                                                   Stack<ModelBuilder<SymmetrixModelRoot>> builders,
                                                   SymmetrixModelRoot model)
    {
      return new SymAccessShowViewIGNameElementBuilder(parent, model, builders);
    }

  };

  SymAccessShowViewIGNameElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
                                        SymmetrixModelRoot model,
                                        Stack<ModelBuilder<SymmetrixModelRoot>> builders)
  {
    super("init_grpname", model, parent, builders);
  }

  @Override
  public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
  {
    // No sub-builder map: this builder only consumes its own text.
    return null;
  }

  @Override
  public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException
  {
    super.endBuilder(builderKey, builderText);

    String igName = builderText.trim();
    // Example: " ig_hosts * " trims to "ig_hosts *", and cutting two chars gives "ig_hosts";
    // "ig_hosts*" has no space before the star and is kept whole.
    if (igName.endsWith(" *"))
    {
      igName = igName.substring(0, igName.length() - 2);
    }
    // The cast holds because this factory is registered only in the View_Info builder's map.
    SymAccessShowViewInfoElementBuilder parent = (SymAccessShowViewInfoElementBuilder) this.getParent();
    SymmetrixAccessView view = parent.getView();
    // Only names added to the view before this element ends can match.
    boolean isNestedIG = view.getInitiatorGroups().contains(igName);
    if (isNestedIG)
    {
      // Nested IG: the director identification of this group is not parsed
      parent.deactivateSubBuilder("Director_Identification");
    }
    // The name is stored whether or not the group was found to be nested.
    view.setInitiatorGroupName(igName);
  }
}
