/*
 * Sets the device label from the Label element's attributes.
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

/**
 * Handles the Label element of a device: sets the device label from the
 * defined_label attribute unless it is "N/A".
 */
class SymDevLabelBuilder extends BaseModelBuilder<SymmetrixModelRoot>
{
	/**
	 * Shared factory that creates one builder per Label element under the given parent.
	 */
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
	{
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
				Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
		{
			return new SymDevLabelBuilder(parent, model, builders);
		}		
	};


	SymDevLabelBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders)
	{
		super("Label", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
	{
		// Label has no child elements.
		return null;
	}

	@Override
	public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException
	{
		super.startBuilder(builderKey, atts);
		
		// Looks the attribute up by an empty namespace URI and its local name. A missing attribute
		// yields null.
		String definedLabel = atts.getValue("", "defined_label");
		// A null or "N/A" value leaves whatever label the device already had.
		if ((definedLabel != null) && (!definedLabel.equals("N/A")))
		{
			((SymDevBuilder)getParent()).getDevice().setLabel(definedLabel);
		}
	}
}
