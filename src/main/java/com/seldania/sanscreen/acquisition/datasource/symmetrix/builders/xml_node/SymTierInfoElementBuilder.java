/*
 * Builds a FAST VP tier from a "Tier_Info" element. Generic builders gather tier_name, tier_type
 * and technology. Each "Thin_Pool_Info" child goes to SymTierPoolElementBuilder, which calls back
 * into getTier to attach its pool to this tier. When the element ends, the tier is looked up by
 * name again and its type and technology are set.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixFASTVPTier;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymTierInfoElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

  public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
    @Override
    public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                                                   Stack<ModelBuilder<SymmetrixModelRoot>> modelBuilders,
                                                   SymmetrixModelRoot model) {
      return new SymTierInfoElementBuilder(parent, model, modelBuilders);
    }
  };

  /**
   * Static and shared; "Thin_Pool_Info" is the one key with a dedicated builder, and the other
   * keys only record text.
   */
  private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

  static {
    subBuilders.put("tier_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
    subBuilders.put("tier_type", GenericElementBuilder.FACTORY_SYMM_MODEL);
    subBuilders.put("technology", GenericElementBuilder.FACTORY_SYMM_MODEL);
    subBuilders.put("Thin_Pool_Info", SymTierPoolElementBuilder.FACTORY);
  }

  private SymmetrixFASTVPTier tier;

  SymTierInfoElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
                            SymmetrixModelRoot model,
                            Stack<ModelBuilder<SymmetrixModelRoot>> modelBuilders) {
    super("Tier_Info", model, parent, modelBuilders);
  }

  @Override
  public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
    return subBuilders;
  }

  /**
   * Nothing is cached: each call reads tier_name from the element map and asks the Symmetrix
   * instance to get or create the tier with that name. A pool builder calls this while the
   * Tier_Info element is still open, so it sees only a tier name that is already in this builder's
   * element map at that moment.
   */
  SymmetrixFASTVPTier getTier() throws DataSourceErrorException, SchemaException {
    final String name = getElementMap().getElementValue("tier_name", true);
    final SymmetrixInstance symmetrixInstance = getModel().getSymmetrixInstance();
    return symmetrixInstance.getOrCreateVPTier(name);
  }

  /**
   * super.endBuilder runs first; the tier is then resolved by name and given the recorded type and
   * technology.
   */
  @Override
  public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
    super.endBuilder(builderKey, builderText);

    final SymmetrixFASTVPTier tier = getTier();

    final String type = getElementMap().getElementValue("tier_type", true);
    tier.setType(type);

    final String tech = getElementMap().getElementValue("technology", true);
    tier.setTechnology(tech);
  }
}
