/*
 * Collects a group mention's "name" and "Cascade_Status" through generic element builders. When
 * the element ends, it records the mention on the enclosing storage-group builder. That builder is
 * three parents up: this builder, then the SG_group_info builder, then its parent, then the SG
 * builder. The result is either a parent-group name appended to that builder's list or its
 * parent-group flag turned on.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * For use for SG child-group mention in containing group OR
 * a listing of all groups that exist on the array (when listing a GK).
 * <p>
 * e.g. from containing group
 * <SG_group_info><SG><name>child_group_SG1</name><Cascade_Status>IsChild</Cascade_Status></SG></SG_group_info>
 * <p>
 * or from GK list:
 * <SG_group_info><SG><name>GK_access_group</name><Cascade_Status>IsParent</Cascade_Status></SG></SG_group_info>
 */
public class SymStorageGroupSGGroupInfoSGElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

  public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY =
      (parent, builders, model) -> new SymStorageGroupSGGroupInfoSGElementBuilder(parent, model, builders);

  private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

  static {
    subBuilders.put("name", GenericElementBuilder.FACTORY_SYMM_MODEL);
    subBuilders.put("Cascade_Status", GenericElementBuilder.FACTORY_SYMM_MODEL);
  }

  SymStorageGroupSGGroupInfoSGElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> modelBuilders) {
    super("SG", model, parent, modelBuilders);
  }

  @Override
  public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
    return subBuilders;
  }

  /**
   * Both values are read only after super.endBuilder returns, from the element map that the "name"
   * and "Cascade_Status" generic builders fed.
   */
  @Override
  public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
    super.endBuilder(builderKey, builderText);

    final String name = getElementMap().getElementValue("name", true);
    final String cascadeStatus = getElementMap().getElementValue("Cascade_Status", true);

    // The cast throws ClassCastException if the builder three levels up is not a
    // SymStorageGroupSGElementBuilder, so this builder only works when nested at exactly that
    // depth.
    final SymStorageGroupSGElementBuilder sgElementBuilder = (SymStorageGroupSGElementBuilder) this.getParent().getParent().getParent();
    // Example: Cascade_Status "IsParent" with name "GK_access_group" adds "GK_access_group" to
    // parentGroupNames. "IsChild", any other text, or a null status goes to the else branch and
    // sets the flag instead.
    if ("IsParent".equals(cascadeStatus)) {
      sgElementBuilder.getParentGroupNames().add(name);
    } else {
      //This is a parent group.  Set the "isParent" flag
      sgElementBuilder.setIsParentGroup(Boolean.TRUE);
    }
  }
}
