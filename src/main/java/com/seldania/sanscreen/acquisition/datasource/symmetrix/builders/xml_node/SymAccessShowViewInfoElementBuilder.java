/*
 * Collects, for one "View_Info" element, the state that its child builders share. The static map
 * sends each child element name to the factory that handles it. The view_name child stores the
 * SymmetrixAccessView here through setView, and the init_grpname and Initiators children read it
 * back through getView, so view_name has to end before them. The two flags are cleared when an
 * Initiators element starts and set by its group_name and user_node_name children. This builder
 * only delegates its own end event; the view is filled entirely by the children.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixAccessView;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

// Builds a masking view from a "View_Info" element
class SymAccessShowViewInfoElementBuilder extends ElementBuilder<SymmetrixModelRoot>
{

  public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
  {
    @Override
    public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                                                   Stack<ModelBuilder<SymmetrixModelRoot>> builders,
                                                   SymmetrixModelRoot model)
    {
      return new SymAccessShowViewInfoElementBuilder(parent, model, builders);
    }
  };
  /**
   * Static and filled once in the static block, then returned as is by getModelSubBuilders, so a
   * change to it affects every View_Info element.
   */
  private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders =
      new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

  static
  {
    subBuilders.put("view_name", SymAccessShowViewMaskingNameElementBuilder.FACTORY);
    subBuilders.put("init_grpname", SymAccessShowViewIGNameElementBuilder.FACTORY);
    subBuilders.put("Initiators", SymAccessShowViewInitiatorElementBuilder.FACTORY);
    subBuilders.put("Director_Identification", SymAccessShowViewDirIDElementBuilder.FACTORY);
    subBuilders.put("Device", SymAccessShowViewDeviceElementBuilder.FACTORY);
  }
  /**
   * Stays null until the view_name child ends; a child that reads it earlier gets null.
   */
  private SymmetrixAccessView view;
  /**
   * Cleared when an Initiators element starts; set true when one of its group_name children ends.
   */
  private boolean havingInitiatorGroups;
  /**
   * Cleared when an Initiators element starts; set true when one of its user_node_name children
   * ends.
   */
  private boolean havingHBA;

  SymAccessShowViewInfoElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
                                      SymmetrixModelRoot model,
                                      Stack<ModelBuilder<SymmetrixModelRoot>> builders)
  {
    super("View_Info", model, parent, builders);
  }

  @Override
  public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
  {
    return SymAccessShowViewInfoElementBuilder.subBuilders;
  }

  public SymmetrixAccessView getView()
  {
    return view;
  }

  public void setView(SymmetrixAccessView view)
  {
    this.view = view;
  }

  public boolean isHavingInitiatorGroups()
  {
    return havingInitiatorGroups;
  }

  public void setHavingInitiatorGroups(boolean havingInitiatorGroups)
  {
    this.havingInitiatorGroups = havingInitiatorGroups;
  }

  public boolean isHavingHBA()
  {
    return havingHBA;
  }

  public void setHavingHBA(boolean havingHBA)
  {
    this.havingHBA = havingHBA;
  }

  @Override
  public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException
  {
    // Only delegates; nothing is added to the view at this level.
    super.endBuilder(builderKey, builderText);
  }
}
