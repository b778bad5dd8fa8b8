/*
 * Builder for "Masking_View" elements: each time such an element starts, it registers a masking
 * view by name on the model's Symmetrix instance through getOrCreateSymAccessView. Instances are
 * made only through FACTORY, which SymAccessRootBuilder maps to the "Masking_View" element name.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

class SymAccessMaskingViewBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

    private static Logger logger = Logger.getLogger(SymCfgFlagsBuilder.class);

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymAccessMaskingViewBuilder(parent, model, builders);
        }
    };

    SymAccessMaskingViewBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("Masking_View", model, parent, builders);
    }

    @Override
    public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException {
        super.startBuilder(builderKey, atts);
        // The name comes from the view_name attribute; an element without it still goes through
        // the base builder but registers no view.
        String maskingViewName = atts.getValue("view_name");
        if (maskingViewName != null) {
            getModel().getSymmetrixInstance().getOrCreateSymAccessView(maskingViewName);
        }
    }

    /**
     * No sub-builder map is supplied for children of this element.
     */
    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return null;
    }

}
