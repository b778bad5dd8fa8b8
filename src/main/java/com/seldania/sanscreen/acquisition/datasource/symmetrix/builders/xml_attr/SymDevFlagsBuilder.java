package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * Device/Flags
 *
 * When we get the flags section, we decide the meta type of the device,
 * replace the parent's device with one of that type
 * and set the gatekeeper and vcm flags.
 *
 */
class SymDevFlagsBuilder extends BaseModelBuilder<SymmetrixModelRoot> {
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
			return new SymDevFlagsBuilder(parent, model, builders);
		}
	};

	SymDevFlagsBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("Flags", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return null;
	}

	@Override
	public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException {
		super.startBuilder(builderKey, atts);
		SymDevBuilder parent = (SymDevBuilder)getParent();

		// valueOf needs an exact, case-sensitive constant name. It throws IllegalArgumentException
		// on an unknown value and NullPointerException when meta is absent.
		SymmetrixBaseDevice.MetaType metaType = SymmetrixBaseDevice.MetaType.valueOf(atts.getValue("meta"));
		// This is the device created at Device start, which is replaced by an object of the meta
		// type.
		SymmetrixBaseDevice scratchDevice = parent.getDevice();
		SymmetrixBaseDevice newDevice = DeviceUtils.convertScratchDeviceToMetaType(scratchDevice, metaType);
		// The swap must happen here so that Device children read after Flags, and Device's own end
		// handling, work on the converted object.
		parent.setSymmetrixDevice(newDevice);

		// a member device not yet known to the Symmetrix is only a temporary object
		if (SymmetrixBaseDevice.MetaType.Member == metaType) {
			// The lookup uses the scratch device's name, which the converted device is assumed to
			// share.
			SymmetrixBaseDevice memberDevice = getModel().getSymmetrixInstance().getMemberDeviceByName(scratchDevice.getName());
			if (null == memberDevice) {
				// This builder only ever sets the flag to true; nothing here clears it.
				parent.setProcessingTemporaryMember(true);
			}
		}

		// all special build params that makes us different are over and done with
		// time to fill in the generic params
		newDevice.setGateKeeper(Boolean.parseBoolean(atts.getValue("gatekeeper")));
		// Boolean.parseBoolean yields false when the attribute is absent or is anything other than
		// "true" in any case, so missing flags mean off.
		newDevice.setVcm(Boolean.parseBoolean(atts.getValue("vcm")));
	}
}
