/*
 * Handles a Port element nested in a device element. For a fibre channel director it records on
 * the parent's device how that device is mapped to the front end: the lun, the director, the port
 * number and the target id. It skips devices that are meta members and throws on an unknown
 * director type. Other known director types fall through and record nothing. It reads only
 * attributes, so it registers no sub-builders.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymDirectorKey;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceFrontEndMap;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * Builds nothing of its own: every result is written into the device held by the enclosing
 * SymDevBuilder, so this builder must run with that builder as its parent.
 */
class SymDevFrontEndPortBuilder extends BaseModelBuilder<SymmetrixModelRoot>
{	
	/**
	 * Shared factory that builds a new instance for each Port element, tied to the current parent
	 * and the shared builder stack.
	 */
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
	{
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
				Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
		{
			return new SymDevFrontEndPortBuilder(parent, model, builders);
		}		
	};

	SymDevFrontEndPortBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders)
	{
		// Passes "Port" as the element key this builder answers to.
		super("Port", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
	{
		// Null means Port has no child elements to dispatch.
		return null;
	}

	@Override
	public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException
	{
		super.startBuilder(builderKey, atts);
		// The cast assumes the parent is a SymDevBuilder; any other parent fails with
		// ClassCastException.
		SymmetrixBaseDevice device = ((SymDevBuilder)getParent()).getDevice();
		// Members get no front-end map of their own, so the method returns before reading any
		// attribute.
		if (SymmetrixBaseDevice.MetaType.Member == device.getMetaType())  // i.e. Meta Tail...
		{
			return;
		}
		// Every non-member device is treated as a SymmetrixDevice here, because getOrCreateMap
		// lives on that type.
		SymmetrixDevice maskDevice = (SymmetrixDevice)device;
		
		String directorTypeStr = atts.getValue("director_type");
		SymmetrixDirector.Type directorType = SymmetrixDirector.Type.reverseLookup(directorTypeStr);
		
		// An unrecognised director_type aborts the parse with UNEXPECTED_DATA_FROM_DEVICE, and the
		// raw string is quoted in the message.
		if (directorType == SymmetrixDirector.Type.UNKNOWN)
		{
			throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
						"Unknown Director Type :" + directorTypeStr, null);
		}
		else if (directorType == SymmetrixDirector.Type.FIBRE_CHANNEL)
		{
			// port, lun and tid are given in hex
			String directorSymbolic = atts.getValue("director");
			// Each value is parsed as base 16, so port "1a" gives 26 and lun "0010" gives 16; a
			// non-hex value throws NumberFormatException.
			int portNum = Integer.parseInt(atts.getValue("port"), 16);
			int lun = Integer.parseInt(atts.getValue("lun"), 16);
			int tid = Integer.parseInt(atts.getValue("tid"), 16);
			
			// Builds a lookup key from the array key, the director type and the symbolic director
			// name, to find a director already loaded into the model.
			SymDirectorKey dirKey = SymDirectorKey.createReferenceKeyFromTypeAndSymbolic(getModel().getSymmetrixInstance().getKey(), directorType, directorSymbolic);
			SymmetrixDirector director = getModel().getSymmetrixInstance().getDirectors().get(dirKey); 
			director.getPortByNumber(portNum);
			// Reuses or creates the map entry for this lun, director and port, then sets the tid
			// on it.
			SymmetrixDeviceFrontEndMap mapping = maskDevice.getOrCreateMap(lun, director.getKey(), portNum, null);
			mapping.setTid(tid);
			
		}	
	}
}
