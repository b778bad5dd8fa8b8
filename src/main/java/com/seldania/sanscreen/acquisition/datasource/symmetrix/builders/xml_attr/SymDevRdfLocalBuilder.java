/*
 * Handles the Local element of an RDF device entry. It reads the ra_group and type attributes,
 * turns the type into an RDF role, and passes both to the enclosing SymDevRdfBuilder. The role
 * must resolve to a known value other than OTHER, or parsing stops with a
 * DataSourceErrorException. This builder keeps nothing itself; both results are stored on the
 * parent, so getParent() must return a SymDevRdfBuilder.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixRDFPair;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

class SymDevRdfLocalBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

    private static Logger logger = Logger.getLogger(SymDevRdfModeBuilder.class);

    /**
     * Creates one builder per Local element, passing the parent and the shared builder stack
     * straight to the constructor.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>(){
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymDevRdfLocalBuilder(parent, model, builders);
        }};

    SymDevRdfLocalBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("Local", model, parent, builders);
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
        // parseInt runs before the role is checked. A missing or non-numeric ra_group therefore
        // fails with NumberFormatException, not with DataSourceErrorException.
        Integer localRaGroup = Integer.parseInt(atts.getValue("ra_group"));

        // A missing or unrecognized role maps to OTHER, which is rejected below.
        String RDFRoleString  = atts.getValue("type");
        SymmetrixRDFPair.RDFRole localRDFRole;
        if (RDFRoleString == null) {
            localRDFRole = SymmetrixRDFPair.RDFRole.OTHER;
        }
        else {
            try {
                // The value is upper-cased first, so matching against the enum constant names
                // ignores case. An attribute that literally names OTHER also ends up as OTHER and
                // is rejected like an unknown value.
                localRDFRole = SymmetrixRDFPair.RDFRole.valueOf(RDFRoleString.toUpperCase());
            }catch (IllegalArgumentException iae) {
                localRDFRole = SymmetrixRDFPair.RDFRole.OTHER;
            }
        }

        if (localRDFRole == SymmetrixRDFPair.RDFRole.OTHER){
            // Throwing here leaves the parent with no local role and no RA group, because both
            // setters below run only after this check passes.
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Unexpected value for an RDF synchronization.", "Found unknown value " + RDFRoleString + " for the RDF synchronization.");
        }

        ((SymDevRdfBuilder) getParent()).setLocalDeviceRole(localRDFRole);
        ((SymDevRdfBuilder) getParent()).setLocalRaGroup(localRaGroup);
    }

}
