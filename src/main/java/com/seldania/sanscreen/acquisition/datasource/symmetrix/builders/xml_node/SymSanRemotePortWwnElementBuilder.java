/*
 * Captures the text of a remote_port_wwn element and hands it to the enclosing Symmetrix builder.
 * Its sub-builder map is never filled, so the element is treated as a leaf. endBuilder first lets
 * the base class finish, then stores the element text on the parent. The remote_lun builders read
 * it from there later in the same element.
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
 * Builder for the Symmetrix remote_port_wwn element.
 *
 */
class SymSanRemotePortWwnElementBuilder extends ElementBuilder<SymmetrixModelRoot> {


    /**
     * Factory implementation. Returns an instance of this builder, bound to given contour.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymSanRemotePortWwnElementBuilder(parent, model, builders);
        }
    };


    /**
     * Builders for next level contour.
     */
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();


    SymSanRemotePortWwnElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("remote_port_wwn", model, parent, builders);
    }


    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }


    /**
     * At the end of the remote_port_wwn element, record its value into the top-level builder
     */
    @Override
    public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
        // Base processing runs first, as in the other builders, before the text is passed on.
        super.endBuilder(builderKey, builderText);
        // Valid only under SymSanLunSymmetrixRootElementBuilder; any other parent makes this cast
        // throw ClassCastException.
        SymSanLunSymmetrixRootElementBuilder parent = (SymSanLunSymmetrixRootElementBuilder) this.getParent();
        // The text is stored exactly as passed in. A second remote_port_wwn under the same parent
        // replaces the first, which changes the WWN for every remote_lun that ends after it.
        parent.setRemotePortWwn(builderText);
    }
}
