/*
 * Handles the Mode element of an RDF device entry. It converts the mode attribute into a
 * SymmetrixRDFPair synchronization type through reverseLookup and stores it on the enclosing
 * SymDevRdfBuilder. An unsupported mode is not treated as an error here: the UNKNOWN value is
 * still stored on the parent and only a warning is logged, so parsing continues.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixRDFPair;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

class SymDevRdfModeBuilder extends BaseModelBuilder<SymmetrixModelRoot>{

    private static Logger logger = Logger.getLogger(SymDevRdfModeBuilder.class);

    /**
     * Creates one builder per Mode element, passing the parent and the shared builder stack to the
     * constructor.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {

        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymDevRdfModeBuilder(parent, model, builders);
        }};

    SymDevRdfModeBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("Mode", model, parent, builders);
    }

    /**
     * Returns null, so this builder registers no sub-builder factories for nested elements.
     */
    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return null;
    }

    @Override
    public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException {
        super.startBuilder(builderKey, atts);
        String rdfSyncMode = atts.getValue("mode");
        SymmetrixRDFPair.SynchronizationType syncType = SymmetrixRDFPair.SynchronizationType.reverseLookup(rdfSyncMode);
        ((SymDevRdfBuilder) getParent()).setSynchronizationType(syncType);
        // The type is set on the parent before this check, so later code sees UNKNOWN rather than
        // no value at all.
        if (syncType == SymmetrixRDFPair.SynchronizationType.UNKNOWN) {
            // The warning reads the parent's getDevice().getName(), so the parent must already
            // hold a non-null device when this element starts.
            logger.warn(getModel().getLogPrefix() + " - Found an unsupported RDF mode: " + rdfSyncMode + " for " + getModel().getSymmetrixInstance().getSymId() + " : " + ((SymDevRdfBuilder) getParent()).getDevice().getName());
            return;
        }
    }

}
