/*
 * Reads the Fibre_Flags element of a port and, when it closes, copies its vcm_state and aclx
 * values onto the SymmetrixPort held by the parent Port builder. It creates no model object of its
 * own. Instead, the two values are gathered into a per-instance map returned from getElementMap
 * and read back in endBuilder.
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
 * Parses the "Port/Fibre_Flags" element of a director via
 * {@link  com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder} pattern.
 * See {@link SymCfgDirectorElementBuilder}.
 */
class SymCfgDirectorPortFlagsElementBuilder extends ElementBuilder<SymmetrixModelRoot> {
	
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, 
											   Stack<ModelBuilder<SymmetrixModelRoot>> builders,
											   SymmetrixModelRoot model) {
        	return new SymCfgDirectorPortFlagsElementBuilder(parent, model, builders);
        }
    };

    /**
     * Each builder instance gets a new map, so flag values from one port never mix with another's.
     */
    private final ElementValueMap attributeMap = new ElementValueMap(this.getClass().getName());
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
	
    static {
    	// Only these two children are captured, and endBuilder reads exactly these keys.
    	subBuilders.put("vcm_state", GenericElementBuilder.FACTORY_SYMM_MODEL);
    	subBuilders.put("aclx", GenericElementBuilder.FACTORY_SYMM_MODEL);
    }

	SymCfgDirectorPortFlagsElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("Fibre_Flags", model, parent, builders);
	}

	/*
	 * This element doesn't build an object model - it's an attribute of a parent.  Get the storage
	 * for that via a class-local element map.
	 */
	@Override
	public ElementValueMap getElementMap() {
		return this.attributeMap;
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}
	
	@Override
	public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
		// The parent must be a SymCfgDirectorPortElementBuilder whose port is already set;
		// otherwise the cast or the setter call fails. Both values are copied as read, so a
		// missing flag is passed on as whatever getElementValue returns for it.
		super.endBuilder(builderKey, builderText);
		((SymCfgDirectorPortElementBuilder)this.getParent()).getPort().setVcmState(this.attributeMap.getElementValue("vcm_state"));
		((SymCfgDirectorPortElementBuilder)this.getParent()).getPort().setAclxState(this.attributeMap.getElementValue("aclx"));
	}
}
