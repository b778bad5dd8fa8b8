/*
 * Copies the wwn attribute of a Product element onto the parent device's UUID.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * Handles the Product element of a device: sets the device UUID from the wwn attribute.
 */
class SymDevProductBuilder extends BaseModelBuilder<SymmetrixModelRoot>
{
	/**
	 * Creates one builder per Product element.
	 */
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
	{
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
				Stack<ModelBuilder<SymmetrixModelRoot>> modelBuilders, SymmetrixModelRoot model)
		{
			return new SymDevProductBuilder(parent, model, modelBuilders);
		}		
	};

	SymDevProductBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> modelBuilders)
	{
		super("Product", model, parent, modelBuilders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
	{
		// Product has no child elements.
		return null;
	}

	@Override
	public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException
	{
		super.startBuilder(builderKey, atts);
		// The parent must be a SymDevBuilder, or the cast throws.
		SymmetrixBaseDevice device = ((SymDevBuilder)getParent()).getDevice();
		
		// The value is stored as given, so a missing wwn attribute sets the UUID to null.
		device.setUuid(atts.getValue("wwn"));
	}
}
