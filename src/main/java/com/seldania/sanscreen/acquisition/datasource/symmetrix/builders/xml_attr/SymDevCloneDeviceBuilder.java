/*
 * Collects the source and target device names of a CLONE_Device element nested in a Device, and
 * records a clone entry on the parent's device when the element ends. The SRC and TGT child
 * builders write the names in through setSourceName and setTargetName, so they must run before
 * endBuilder reads the two fields. This builder reads no attributes of its own.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * CloneDevice
 *
 * Does not actually have any fields (of its own) that need to be populated.
 *
 * The SRC and TGT child elements supply the source and target device names.
 * Because this element occurs inside a Device element, the clone device entry
 * is created on the parent Device object once the element ends.
 */
class SymDevCloneDeviceBuilder extends BaseModelBuilder<SymmetrixModelRoot> {
	private static Logger logger = Logger.getLogger(SymDevCloneDeviceBuilder.class);

	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
			return new SymDevCloneDeviceBuilder(parent, model, builders);
		}
	};
	/**
	 * Each key is a child element name, mapped to the factory for that child's builder. The table
	 * is filled once and shared by all instances.
	 */
	private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

	static {
		subBuilders.put("SRC", SymDevCloneDeviceSrcBuilder.FACTORY);
		subBuilders.put("TGT", SymDevCloneDeviceTgtBuilder.FACTORY);
	}

	/**
	 * Each name stays null unless the matching child supplies a dev_name other than N/A. When set,
	 * the name is already formatted with the Symmetrix ID.
	 */
	private String targetName;
	private String sourceName;

	SymDevCloneDeviceBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("CLONE_Device", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	@Override
	public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
		super.endBuilder(builderKey, builderText);
		// This takes the device the parent holds at this moment, which may be the one Flags
		// converted rather than the one first created.
		SymmetrixBaseDevice device = ((SymDevBuilder)getParent()).getDevice();

		// Either name can reach this call as null when its child element was missing or gave N/A.
		DeviceUtils.createCloneDeviceEntry(device, sourceName, targetName);
	}
}
