/*
 * Handles the Remote element of an RDF device entry and copies the remote Symmetrix id and remote
 * device name onto the enclosing SymDevRdfBuilder. The symmetrix attribute goes to the parent
 * unchanged, including null when it is absent. The dev_name attribute is first passed through
 * DeviceUtils.formatDeviceName together with the Symmetrix id of the model's own instance.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

class SymDevRdfRemoteBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

    private static Logger logger = Logger.getLogger(SymDevRdfModeBuilder.class);

    /**
     * Creates one builder per Remote element, passing the parent and the shared builder stack to
     * the constructor.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>(){
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymDevRdfRemoteBuilder(parent, model, builders);
        }};

    SymDevRdfRemoteBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("Remote", model, parent, builders);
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

        // Both setters below go to this one parent, so getParent() must be a SymDevRdfBuilder or
        // the cast throws ClassCastException.
        SymDevRdfBuilder parent = ((SymDevRdfBuilder) getParent());
        parent.setRemoteSymId(atts.getValue("symmetrix"));
        // The second argument is the local instance's Symmetrix id, not the remote symmetrix
        // attribute read on the line above.
        parent.setRemoteDeviceName(DeviceUtils.formatDeviceName(atts.getValue("dev_name"), getModel().getSymmetrixInstance().getSymId()));
    }

}
