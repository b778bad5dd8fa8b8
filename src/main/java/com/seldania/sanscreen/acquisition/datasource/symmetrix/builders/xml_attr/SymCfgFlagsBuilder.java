/*
 * Reads the device_masking_configuration attribute of a Flags element into the Symmetrix instance.
 * With debug logging on, it then logs whether the storage is enabled for masking, as the instance
 * reports it after that call.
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

class SymCfgFlagsBuilder extends BaseModelBuilder<SymmetrixModelRoot>
{
	private static Logger												logger = Logger.getLogger(SymCfgFlagsBuilder.class);

	public static final ModelBuilderFactory<SymmetrixModelRoot>	FACTORY	=	new ModelBuilderFactory<SymmetrixModelRoot>()
																									{
																										@Override
																										public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
																												Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
																										{
																											return new SymCfgFlagsBuilder(parent, model, builders);
																										}
																									};

	SymCfgFlagsBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders)
	{
		super("Flags", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
	{
		// Returning null registers no sub-builders for elements nested in Flags.
		return null;
	}

	@Override
	public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException
	{
		// Runs the base start-up before the model is touched.
		super.startBuilder(builderKey, atts);

		// The value is stored as given, which is null when the attribute is absent.
		getModel().getSymmetrixInstance().setDeviceMaskingConfiguration(atts.getValue("device_masking_configuration"));
		// The guard skips building the message, which takes several calls on the model, when debug
		// logging is off.
		if (logger.isDebugEnabled())
		{
			logger.debug(getModel().getLogPrefix() + " - Storage " + getModel().getSymmetrixInstance().getSymId() + " is " + (getModel().getSymmetrixInstance().getMaskingEnabledForStorage()?"enabled":"disabled") + " for masking");
		}
	}
}
