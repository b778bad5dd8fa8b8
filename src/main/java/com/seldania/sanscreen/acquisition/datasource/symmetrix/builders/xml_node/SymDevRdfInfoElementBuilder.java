/*
 * Reads the pair_state child of an RDF_Info element. When the element closes, the text is
 * converted to a synchronization state with SymmetrixRDFPair.SynchronizationState.reverseLookup
 * and stored on the parent RDF builder, which applies it to the pair it creates.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixRDFPair;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymDevRdfInfoElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot> () {

        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymDevRdfInfoElementBuilder(parent, model, builders);
        }
    };


    /**
     * Only pair_state has a child builder; its text is collected into this element's map.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    static {
        subBuilders.put("pair_state",
                GenericElementBuilder.FACTORY_SYMM_MODEL);
    }

    SymDevRdfInfoElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("RDF_Info", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String builderKey, String builderText)
            throws DataSourceErrorException, SchemaException {
        super.endBuilder(builderKey, builderText);
        // The parent must be the RDF builder, or the cast fails; the lookup result is stored even
        // when pair_state is absent, and what reverseLookup returns for such input is decided in
        // SymmetrixRDFPair.
        String pairState = getElementMap().getElementValue("pair_state");
        ((SymDevRdfElementBuilder)getParent()).setRdfPairState(SymmetrixRDFPair.SynchronizationState.reverseLookup(pairState));
    }

}
