/*
 * Turns a "Thin_Pool_Info" element into a pool entry on its enclosing FAST VP tier. Generic
 * builders collect the pool name and the enabled, free and used figures. When the element ends, it
 * builds a pool key from the Symmetrix instance key plus the pool name. It then reads the three
 * figures as longs and passes everything to addPool on the tier that the parent
 * SymTierInfoElementBuilder resolves.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevicePool;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * <Thin_Pool_Info>
 *   <pool_name>VNX_DP_POOL_2</pool_name>
 *   <enabled_gb>10191.705</enabled_gb>
 *   <free_gb>8062.707</free_gb>
 *   <used_gb>2128.998</used_gb>
 *   <free_unprotected_gb>8062.707</free_unprotected_gb>
 * </Thin_Pool_Info>
 */
class SymTierPoolElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

  public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
    @Override
    public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                                                   Stack<ModelBuilder<SymmetrixModelRoot>> modelBuilders,
                                                   SymmetrixModelRoot model) {
      return new SymTierPoolElementBuilder(parent, model, modelBuilders);
    }
  };

  /**
   * Only these four children are registered; free_unprotected_gb, shown in the example above, has
   * no entry and is not read.
   */
  private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

  static {
    subBuilders.put("pool_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
    subBuilders.put("enabled_gb", GenericElementBuilder.FACTORY_SYMM_MODEL);
    subBuilders.put("free_gb", GenericElementBuilder.FACTORY_SYMM_MODEL);
    subBuilders.put("used_gb", GenericElementBuilder.FACTORY_SYMM_MODEL);
  }

  SymTierPoolElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
                            SymmetrixModelRoot model,
                            Stack<ModelBuilder<SymmetrixModelRoot>> modelBuilders) {
    super("Thin_Pool_Info", model, parent, modelBuilders);
  }

  @Override
  public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
    return subBuilders;
  }

  /**
   * Mapping into addPool: logicalBlocks comes from enabled_gb, freeBlocks from free_gb and
   * physicalBlocks from used_gb. The local names say blocks, but the values are whatever
   * getElementValueAsLong returns for the gb fields.
   */
  @Override
  public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
    super.endBuilder(builderKey, builderText);

    final String name = getElementMap().getElementValue("pool_name", true);
    final SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
    // The key joins the instance key with the pool name, so pools with the same name on different
    // Symmetrix instances get different keys.
    final SymmetrixDevicePool.SymKey poolKey = new SymmetrixDevicePool.SymKey(symmetrix.getKey(), name);
    final long logicalBlocks = getElementMap().getElementValueAsLong("enabled_gb", true);
    final long freeBlocks = getElementMap().getElementValueAsLong("free_gb", true);
    final long physicalBlocks = getElementMap().getElementValueAsLong("used_gb", true);

    // The direct parent must be a SymTierInfoElementBuilder, or the cast throws
    // ClassCastException.
    final SymTierInfoElementBuilder tierBuilder = (SymTierInfoElementBuilder) this.getParent();
    // getTier looks the tier up by its tier_name on every call, so this resolves to the same tier
    // object that the parent's own endBuilder updates later.
    tierBuilder.getTier().addPool(poolKey, logicalBlocks, freeBlocks, physicalBlocks);
  }
}
