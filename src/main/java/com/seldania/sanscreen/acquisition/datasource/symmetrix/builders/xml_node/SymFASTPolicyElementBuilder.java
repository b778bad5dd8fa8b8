/*
 * Collects one FAST policy and the elements nested in it. The Policy_Info child calls createPolicy
 * once it has read the policy name, which gets or creates the policy on the current Symmetrix and
 * keeps it in currentPolicy. Tier and Storage_Group children get their own builders from the same
 * map. Because currentPolicy starts as null, Policy_Info must end before anything that needs the
 * policy.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixFASTVPPolicy;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymFASTPolicyElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> context, SymmetrixModelRoot model) {
            return new SymFASTPolicyElementBuilder(parent, model, context);
        }
    };

    /**
     * Policy_Info, Tier and Storage_Group get dedicated builders, while tier_name, tier_type and
     * technology are plain value elements read by name.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();
    private SymmetrixFASTVPPolicy currentPolicy = null;

    static {
        subBuilders.put("tier_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("tier_type", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("technology", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("Policy_Info", SymFASTPolicyInfoElementBuilder.FACTORY);
        subBuilders.put("Tier", SymFASTPolicyTierElementBuilder.FACTORY);
        subBuilders.put("Storage_Group", SymFASTPolicyStorageGroupElementBuilder.FACTORY);
    }

    SymFASTPolicyElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> context) {
        super("Fast_Policy", model, parent, context);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    /**
     * Package-private, so builders in this package such as Policy_Info set the current policy;
     * calling it again replaces currentPolicy with whatever the new name resolves to.
     */
    SymmetrixFASTVPPolicy createPolicy(String policyName) throws SchemaException {
        SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
        currentPolicy = symmetrix.getOrCreateFASTPolicy(policyName);
        return currentPolicy;
    }

    /**
     * Returns null until createPolicy has run on this builder.
     */
    public SymmetrixFASTVPPolicy getCurrentPolicy() {
        return currentPolicy;
    }

}
