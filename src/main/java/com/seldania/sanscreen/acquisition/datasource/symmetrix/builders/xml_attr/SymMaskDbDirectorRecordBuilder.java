/*
 * Handles a Db_Record element nested inside a Devmask_Database_Record. It copies the director and
 * port from its parent builder and records the record type, which defaults to Fibre. For Fibre
 * records it formats the originator port WWN and, when the node name is meaningful, sets the host
 * name on that WWN's host alias. The Devices child builder reads these values through the getters
 * to attach masking entries, and it treats a null WWN as a signal to skip.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.CommonUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixHostAlias;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * Builder for a Symmetrix director
 * 
 */
class SymMaskDbDirectorRecordBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(
				ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders,
				SymmetrixModelRoot model) {
			return new SymMaskDbDirectorRecordBuilder(parent, model, builders);
		}
	};

	private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders
		= new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
	
	static {
		subBuilders.put("Devices", SymMaskDbDirectorRecordDevicesBuilder.FACTORY);
	}

	/**
	 * FIBRE is both the default when the type attribute is absent and the only type for which a
	 * WWN is kept. The Devices builder compares against this constant.
	 */
	public static final String FIBRE = "Fibre";
	
	/**
	 * Null for non-Fibre records, which tells the Devices child builder to ignore its range.
	 */
	private String originatorPortWWN;
	private String type;
	
	private SymmetrixDirector director;
	private Integer port;
	
	SymMaskDbDirectorRecordBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
			Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		
		super("Db_Record", model, parent, builders);		
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}	
	
	public String getOriginatorPortWWN() {
		return originatorPortWWN;
	}

	public String getType() {
		return type;
	}
	
	public SymmetrixDirector getDirector() {
		return director;
	}

	public Integer getPort() {
		return port;
	}

	@Override
	public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException {
		
		super.startBuilder(builderKey, atts);
		
		// <Db_Record type="Fibre" originator_port_wwn="..." array_name="..." array_ser_no="..." director_id="..." array_port_wwn="..." awwn_node_name="..." awwn_port_name="...">
		SymMaskDbDirectorBuilder parent = (SymMaskDbDirectorBuilder) getParent();
		director = parent.getDirector();
		port = parent.getPort();
		type = atts.getValue("type");
		// A record with no type attribute is handled as Fibre.
		if (type == null) {
			type = FIBRE;
		}
		if (type.equals(FIBRE)) {						
			originatorPortWWN = CommonUtils.formatWWN(atts.getValue("originator_port_wwn"));
			// Uses the namespace-qualified lookup with an empty namespace URI.
			String hostName = atts.getValue("", "awwn_node_name");
			if (DeviceUtils.isHostNameMeaningful(hostName)) {
				// The host name is the node name, a space, then the port name; for example "hostA"
				// and "hba0" give "hostA hba0".
				String  normalizeHostName = hostName + " " + atts.getValue("awwn_port_name");
				// The alias is keyed by the formatted WWN and created if absent. Several records
				// for the same WWN therefore reuse one alias, and the last record processed sets
				// its host name.
				SymmetrixHostAlias alias = getModel().getSymmetrixInstance().getOrCreateHostAlias(originatorPortWWN);
				alias.setHostName(normalizeHostName);
			}
		} else {
			// Explicitly cleared so that the Devices child sees null for every non-Fibre record.
			originatorPortWWN = null;
		}
	}
}
