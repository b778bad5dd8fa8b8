/*
 * Handles a Devices element under a Db_Record. For Fibre records that carry a WWN, it walks the
 * inclusive hexadecimal range from start_dev to end_dev and builds each device's name and key for
 * the current Symmetrix. For each device already in the model, it asks for a masking entry that
 * ties the device to the parent's director, port and initiator WWN. Device numbers with no
 * matching device are skipped without notice.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

/**
 * Builder for a Symmetrix director
 * 
 */
class SymMaskDbDirectorRecordDevicesBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

	private static Logger logger = Logger.getLogger(SymMaskDbDirectorRecordDevicesBuilder.class);
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(
				ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders,
				SymmetrixModelRoot model) {
			return new SymMaskDbDirectorRecordDevicesBuilder(parent, model, builders);
		}
	};
	
	SymMaskDbDirectorRecordDevicesBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
			Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		
		super("Devices", model, parent, builders);		
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		// This element has no children, so no sub-builder map is supplied.
		return null;
	}	
	
	@Override
	public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException {
		
		super.startBuilder(builderKey, atts);

		// <Db_Record type="Fibre" originator_port_wwn="..." ...>
		// <Devices count="2" start_dev="0115" end_dev="0116"/>

		SymMaskDbDirectorRecordBuilder parent = (SymMaskDbDirectorRecordBuilder) getParent();
		// Non-Fibre records leave the WWN null, so their Devices element is ignored before any
		// attribute is read.
		if (parent.getOriginatorPortWWN() == null) {
			return;
		}
		if (parent.getType().equals(SymMaskDbDirectorRecordBuilder.FIBRE)) {
			// range of devices
			String startDevString = atts.getValue("start_dev");
			String endDevString = atts.getValue("end_dev");
			// If either bound is missing, no device is touched.
			if (startDevString == null || endDevString == null) {
				return;
			}
						
			// Both bounds are read in base 16 and the loop includes both ends: "0115" to "0116"
			// gives 277 and 278, which is two iterations. If start is greater than end, the loop
			// does not run.
			int startDev = Integer.parseInt(startDevString.trim(), 16);
			int endDev = Integer.parseInt(endDevString.trim(), 16);
			for (int i = startDev; i <= endDev; i++) {
				// The number is turned back into lowercase hex without leading zeros, so 277
				// becomes "115". DeviceUtils.formatDeviceName then receives that text together
				// with the Symmetrix id to produce the name used as the device key.
				String symDevName = DeviceUtils.formatDeviceName(Integer.toString(i, 16), getModel().getSymmetrixInstance().getSymId());
				SymmetrixDevice.SymKey deviceKey = new SymmetrixDevice.SymKey(getModel().getSymmetrixInstance().getKey(), symDevName);
				SymmetrixDevice device = getModel().getSymmetrixInstance().getDevices().get(deviceKey);
				// Only devices already in the instance's device map get an entry; this builder
				// never creates devices.
				if (device != null) {
					device.getOrCreateMaskDBEntry(parent.getDirector().getKey(), parent.getPort(),parent.getOriginatorPortWWN(), null);
				}
			}
			
		}
	}

}
