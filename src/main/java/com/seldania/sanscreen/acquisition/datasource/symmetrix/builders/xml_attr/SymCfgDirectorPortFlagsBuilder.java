/*
 * Copies the vcm_state and aclx attributes of a Fibre_Flags element onto the port that the
 * enclosing SymCfgDirectorPortBuilder built, and handles no nested elements.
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

import org.xml.sax.Attributes;

class SymCfgDirectorPortFlagsBuilder extends BaseModelBuilder<SymmetrixModelRoot>
{
	public static final ModelBuilderFactory<SymmetrixModelRoot>	FACTORY	= new ModelBuilderFactory<SymmetrixModelRoot>()
																								{
																									@Override
																									public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
																											Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
																									{
																										return new SymCfgDirectorPortFlagsBuilder(parent, model, builders);
																									}
																								};

	SymCfgDirectorPortFlagsBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders)
	{
		super("Fibre_Flags", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
	{
		// Returning null registers no sub-builders for elements nested in Fibre_Flags.
		return null;
	}

	/**
	 * Relies on the parent's port field being set; the parent calls deactivateSubBuilder for
	 * Fibre_Flags when it built no port. Absent attributes are passed on as null.
	 */
	@Override
	public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException
	{
		((SymCfgDirectorPortBuilder) getParent()).getPort().setVcmState(atts.getValue("vcm_state"));
		((SymCfgDirectorPortBuilder) getParent()).getPort().setAclxState(atts.getValue("aclx"));
	}
}
