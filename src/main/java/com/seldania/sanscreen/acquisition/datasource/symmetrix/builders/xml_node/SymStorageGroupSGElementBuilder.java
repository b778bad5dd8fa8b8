/*
 * Builds one storage group from an "SG" element and holds the state its descendants fill in while
 * that element is open. "SG_Info" and "DEVS_List" children get dedicated builders.
 * createStorageGroup fetches or creates the named group on the model's Symmetrix instance and
 * remembers it, and getCurrentStorageGroup hands that group back to later callers.
 * SymStorageGroupSGGroupInfoSGElementBuilder reaches this builder three parents up, then either
 * appends to the parent-group name list or sets the parent-group flag.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixStorageGroup;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

class SymStorageGroupSGElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

  public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
    @Override
    public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                                                   Stack<ModelBuilder<SymmetrixModelRoot>> modelBuilders,
                                                   SymmetrixModelRoot model) {
      return new SymStorageGroupSGElementBuilder(parent, model, modelBuilders);
    }
  };

  /**
   * Static and shared by all instances; keys are child element names.
   */
  private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

  static {
    subBuilders.put("SG_Info", SymStorageGroupInfoElementBuilder.FACTORY);
    subBuilders.put("DEVS_List", SymStorageGroupDevsListElementBuilder.FACTORY);
  }

  /**
   * Stays null until createStorageGroup runs, so getCurrentStorageGroup returns null if it is
   * called earlier.
   */
  SymmetrixStorageGroup currentStorageGroup;

  //Keep track of whether this is a parent group or not.
  private Boolean isParentGroup = Boolean.FALSE;

  /**  @see SymStorageGroupSGGroupInfoElementBuilder for more details. */
  private final List<String> parentGroupNames = new ArrayList<>();


  SymStorageGroupSGElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
                                  SymmetrixModelRoot model,
                                  Stack<ModelBuilder<SymmetrixModelRoot>> modelBuilders) {
    super("SG", model, parent, modelBuilders);
  }

  @Override
  public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
    return subBuilders;
  }

  /**
   * Every call replaces currentStorageGroup, so if it runs twice for one element, the second
   * name's group is the one later callers see.
   */
  SymmetrixStorageGroup createStorageGroup(String name) throws SchemaException {
    final SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
    this.currentStorageGroup = symmetrix.getOrCreateStorageGroup(name);
    return currentStorageGroup;
  }

  SymmetrixStorageGroup getCurrentStorageGroup() {
    return currentStorageGroup;
  }

  /**
   * Called by the nested SG_group_info "SG" builder when its Cascade_Status is anything other than
   * "IsParent"; the flag starts as FALSE.
   */
  public void setIsParentGroup(Boolean parentGroup) {
    isParentGroup = parentGroup;
  }

  public Boolean isParentGroup() {
    return isParentGroup;
  }

  /**
   * Returns the field itself, not a copy; the nested SG_group_info "SG" builder adds names to it
   * directly.
   */
  public List<String> getParentGroupNames() {
    return parentGroupNames;
  }
}
