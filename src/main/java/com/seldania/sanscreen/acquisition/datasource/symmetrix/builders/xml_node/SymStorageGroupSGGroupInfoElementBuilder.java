/*
 * Matches an "SG_group_info" element and sends each nested "SG" element to
 * SymStorageGroupSGGroupInfoSGElementBuilder. It does no work when the element ends and keeps no
 * state of its own. The nested builder treats it as its direct parent and looks two levels above
 * it for the enclosing SymStorageGroupSGElementBuilder.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * For use for SG child-group mention in containing group.
 * e.g.
 * <SG_group_info><SG><name>littleGroup</name><Cascade_Status>IsChild</Cascade_Status></SG></SG_group_info>
 * <p>
 * The structure is redundant but it's presence indicates to which parents this group belongs.
 */
public class SymStorageGroupSGGroupInfoElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

  /**
   * The lambda receives (parent, builders, model) but the constructor takes (parent, model,
   * builders), so the arguments are reordered here.
   */
  public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY =
      (parent, builders, model) -> new SymStorageGroupSGGroupInfoElementBuilder(parent, model, builders);

  private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

  static {
    subBuilders.put("SG", SymStorageGroupSGGroupInfoSGElementBuilder.FACTORY);
  }

  SymStorageGroupSGGroupInfoElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
                                           SymmetrixModelRoot model,
                                           Stack<ModelBuilder<SymmetrixModelRoot>> modelBuilders) {
    // Element tag "SG_group_info".
    super("SG_group_info", model, parent, modelBuilders);
  }

  @Override
  public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
    return subBuilders;
  }
}
