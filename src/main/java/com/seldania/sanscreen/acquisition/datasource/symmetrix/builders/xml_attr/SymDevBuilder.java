/*
 * Builds one device of the model's Symmetrix instance from a Device element. On start it creates
 * the device under its formatted dev_name and sets its configuration, status and RAID-S details
 * from the attributes. Children listed in the sub-builder table then work on that device through
 * getDevice, and the Flags child may swap it for a converted device through setSymmetrixDevice. On
 * end it fills in the type and finishes whichever device is held at that moment.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceConfig;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * Builder for Device elements
 *
 */
class SymDevBuilder extends BaseModelBuilder<SymmetrixModelRoot> {
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
			return new SymDevBuilder(parent, model, builders);
		}
	};
	/**
	 * This table is shared by every Device builder and filled once in the static block. Each key
	 * is a child element name, mapped to the factory that builds that child's builder.
	 */
	private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

	// sub-elements of a Device element
	static {
		subBuilders.put("Label", SymDevLabelBuilder.FACTORY);
		subBuilders.put("Flags", SymDevFlagsBuilder.FACTORY);
		subBuilders.put("Capacity", SymDevCapacityBuilder.FACTORY);
		subBuilders.put("Port", SymDevFrontEndPortBuilder.FACTORY);
		subBuilders.put("Meta", SymDevMetaBuilder.FACTORY);
		subBuilders.put("BCV_Pair", SymDevBcvPairBuilder.FACTORY);
		subBuilders.put("RDF", SymDevRdfBuilder.FACTORY);
		subBuilders.put("CLONE_Device", SymDevCloneDeviceBuilder.FACTORY);
		subBuilders.put("Product", SymDevProductBuilder.FACTORY);
	}

	/**
	 * Child builders read this device through getDevice. Because the Flags builder may replace it
	 * mid-element, a reference taken before Flags runs can differ from the device finalized in
	 * endBuilder.
	 */
	private SymmetrixBaseDevice device;
	// when processing a member device, we build a temporary object which we cannot sensibly
	// add to the model... we detect this situation with this flag
	// so we do not cause mayhem
	private boolean processingTemporaryMember = false;

	SymDevBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("Device", model, parent, builders);
	}

	public SymmetrixBaseDevice getDevice() {
		return device;
	}

	public void setSymmetrixDevice(SymmetrixBaseDevice device) {
		this.device = device;
	}

	public boolean isProcessingTemporaryMember() {
		return processingTemporaryMember;
	}

	/**
	 * The Flags builder sets this to true when a Member meta device is not found by name among the
	 * instance's member devices.
	 */
	public void setProcessingTemporaryMember(boolean processingTemporaryMember) {
		this.processingTemporaryMember = processingTemporaryMember;
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}

	@Override
	public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException {
		super.startBuilder(builderKey, atts);
		SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();

		String deviceName = DeviceUtils.formatDeviceName(atts.getValue("dev_name"),
				getModel().getSymmetrixInstance().getSymId());
		// The device exists from this point, before any child element is handled, so children such
		// as Capacity have a device to write to.
		device = symmetrix.createDevice(deviceName);
		// The configuration attribute is parsed into a config object before being attached. If the
		// attribute is absent, null is what reaches the parser.
		SymmetrixDeviceConfig devConfig = SymmetrixDeviceConfig.fromConfigurationString(atts.getValue(
				"configuration"));
		device.setDeviceConfig(devConfig);
		String status =
				atts.getValue("status");
		device.setStatus(status);

		DeviceUtils.figureOutRaidSSetting(device, atts.getValue("raid_s_cfg"));
	}

	@Override
	public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
		super.endBuilder(builderKey, builderText);

		// The type is filled in before the final build step, so finishDeviceBuild sees the device
		// with its type already set.
		DeviceUtils.fillInDeviceType(device);

		// finalize any parameters required by the device
		DeviceUtils.finishDeviceBuild(device);
	}
}
