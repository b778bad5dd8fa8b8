/*
 * Reads the policy_name child of a Policy_Info element. When the element ends, it passes that name
 * to the enclosing Fast_Policy builder's createPolicy, which makes the policy the current one
 * there. The parent must therefore be a SymFASTPolicyElementBuilder, and the end of this element
 * is the point where the policy first exists.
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

class SymFASTPolicyInfoElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> context, SymmetrixModelRoot model) {
            return new SymFASTPolicyInfoElementBuilder(parent, model, context);
        }
    };

    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    static {
        subBuilders.put("policy_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
    }

    SymFASTPolicyInfoElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> context) {
        super("Policy_Info", model, parent, context);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
        super.endBuilder(builderKey, builderText);
        // The name goes to the parent untrimmed, and the policy that createPolicy returns is not
        // used here because the parent keeps it as its current policy.
        String name = getElementMap().getElementValue("policy_name", true);
        ((SymFASTPolicyElementBuilder)getParent()).createPolicy(name);
    }
}
