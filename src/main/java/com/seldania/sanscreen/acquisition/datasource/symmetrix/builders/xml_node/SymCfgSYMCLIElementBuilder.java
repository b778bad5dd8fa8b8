/*
 * Turns the host_db_sync_time child of the SYMCLI element into the timestamp of the model's
 * SymmetrixInstance. The single child tag is collected by the generic element factory. When the
 * element closes, endBuilder reads the text back, converts it to a long with
 * CommonUtils.formatSymmetrixSyncTime and stores it.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.CommonUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * <SYMCLI>
 * <host_db_sync_time>...</host_db_sync_time>
 * </SYMCLI>
 */

class SymCfgSYMCLIElementBuilder extends ElementBuilder<SymmetrixModelRoot> {
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(
            ModelBuilder<SymmetrixModelRoot> parent,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders,
            SymmetrixModelRoot model) {
            return new SymCfgSYMCLIElementBuilder(parent, model, builders);
        }
    };
    /**
     * The static block below must stay after this declaration. Static initialisers run in text
     * order, so placing the put calls above the assignment would hit a null map.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    static {
        subBuilders.put("host_db_sync_time", GenericElementBuilder.FACTORY_SYMM_MODEL);
    }

    SymCfgSYMCLIElementBuilder(
        ModelBuilder<SymmetrixModelRoot> parent,
        SymmetrixModelRoot model,
        Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("SYMCLI", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String builderKey, String builderText)
        throws DataSourceErrorException, SchemaException {
        super.endBuilder(builderKey, builderText);

        String host_db_sync_time = getElementMap().getElementValue("host_db_sync_time");
        // Nothing here checks the converted value. Whatever formatSymmetrixSyncTime returns for a
        // missing or unparseable time goes straight to setTimestamp, and any exception it raises
        // leaves endBuilder.
        long symTime =
            CommonUtils.formatSymmetrixSyncTime(host_db_sync_time);
        getModel().getSymmetrixInstance().setTimestamp(symTime);
    }
}
