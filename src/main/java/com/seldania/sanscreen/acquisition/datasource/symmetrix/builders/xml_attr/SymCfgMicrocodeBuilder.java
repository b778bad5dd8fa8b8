/*
 * Stores the version_number attribute of a Microcode element as the version number of the model's
 * Symmetrix instance; the element has no nested builders.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

class SymCfgMicrocodeBuilder extends BaseModelBuilder<SymmetrixModelRoot>
{
	public static final ModelBuilderFactory<SymmetrixModelRoot>	FACTORY	=	new ModelBuilderFactory<SymmetrixModelRoot>()
																									{
																										@Override
																										public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
																												Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
																										{
																											return new SymCfgMicrocodeBuilder(parent, model, builders);
																										}
																									};

	SymCfgMicrocodeBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders)
	{
		super("Microcode", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
	{
		// Returning null registers no sub-builders for elements nested in Microcode.
		return null;
	}

	@Override
	public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException
	{
		super.startBuilder(builderKey, atts);

		// Passed on unparsed and unchecked; when the attribute is absent, null is passed to
		// setVersionNumber.
		String versionNumber = atts.getValue("version_number");
		SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
		symmetrix.setVersionNumber(versionNumber);
	}
}
