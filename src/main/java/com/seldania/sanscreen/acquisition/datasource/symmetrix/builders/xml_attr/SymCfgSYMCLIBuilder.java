/*
 * Handles a SYMCLI element from configuration XML by reading its host_db_sync_time attribute when
 * the element starts. It converts that value to a long with CommonUtils and stores it as the
 * timestamp of the model's Symmetrix instance. The Symmetrix builder creates it through FACTORY
 * under the "SYMCLI" key. It declares no child builders.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.CommonUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * ModelBuilder implementation to process a SYMCLI element found
 * while parsing Configuration XML
 */
class SymCfgSYMCLIBuilder extends BaseModelBuilder<SymmetrixModelRoot> {
    /**
     * static factory used to pass to parent element so it can instantiate this
     * builder as needed
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            // The factory's parameter order (parent, builders, model) is reordered here to match
            // the constructor's (parent, model, builders).
            return new SymCfgSYMCLIBuilder(parent, model, builders);
        }
    };

    /**
     * constructor for this builder
     */
    SymCfgSYMCLIBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        // "SYMCLI" is the element name this builder answers to and must match the key under which
        // FACTORY is registered by the parent.
        super("SYMCLI", model, parent, builders);
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        // Returns null, not a map, so this builder registers no handlers for nested elements.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException {
        // The base class handles the element start before any attribute is read here.
        super.startBuilder(builderKey, atts);
        // SAX returns null here when the attribute is absent, and that value is passed on to the
        // formatter unchanged.
        String host_db_sync_time = atts.getValue("host_db_sync_time");

        // See utility class for documented param format
        long symTime = CommonUtils.formatSymmetrixSyncTime(host_db_sync_time);

        // The converted time is written onto the Symmetrix instance shared through the root model.
        getModel().getSymmetrixInstance().setTimestamp(symTime);
    }
}
