/*
 * Tracks a Meta element inside a device element. On start it takes the parent's device and exposes
 * it to the Device children, which it routes to SymDevMetaMemberBuilder. It also holds a counter
 * that those children read and advance to give each member a rank. When the element closes, it
 * asks the parent to deactivate its "Meta" sub-builder.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * 
 * 	<Meta Config="Striped" Num_Devs="3">
 *
 */
class SymDevMetaBuilder extends BaseModelBuilder<SymmetrixModelRoot>
{
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
	{
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
				Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
		{
			return new SymDevMetaBuilder(parent, model, builders);
		}		
	};

	/**
	 * Maps the only child element, Device, to the member builder; it is filled once by the static
	 * block and shared by all instances.
	 */
	private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders;
	static
	{
		subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
		subBuilders.put("Device", SymDevMetaMemberBuilder.FACTORY);
	}

	
	/**
	 * Set in startBuilder, so getDevice returns null until the element has started.
	 */
	private SymmetrixBaseDevice device;
	/**
	 * Starts at 1, so the first member is given rank 1, the second rank 2, and so on; each member
	 * builder writes back its rank plus one.
	 */
	private int metaProcessedCount = 1;

	SymDevMetaBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders)
	{
		super("Meta", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
	{
		return subBuilders;
	}

	public SymmetrixBaseDevice getDevice()
	{
		return this.device;
	}

	public int getMetaProcessedCount() {
		return metaProcessedCount;
	}

	public void setMetaProcessedCount(int metaProcessedCount) {
		this.metaProcessedCount = metaProcessedCount;
	}

	@Override
	public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException
	{
		super.startBuilder(builderKey, atts);
		// Caches the parent's device so that child builders can reach it through getDevice without
		// walking two levels up.
		this.device = ((SymDevBuilder)getParent()).getDevice();
	}
	
	@Override
	public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException
	{
		// Does not call super.endBuilder; it only asks the parent to deactivate its sub-builder
		// keyed "Meta".
		getParent().deactivateSubBuilder("Meta");
	}
}
