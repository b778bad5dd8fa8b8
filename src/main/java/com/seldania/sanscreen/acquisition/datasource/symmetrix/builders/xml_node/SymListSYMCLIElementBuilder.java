package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.CommonUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Builder for the SYMCLI element; passes the host database sync time to the parent Symmetrix builder.
 * 
 * SymCLI Command:              # symcfg -sid <sid> list -output xml or syminq_ml -output XML_e
 * 
 * XSD Schema:                  # syminq_el_ml.xsd
 * <xs:element name="SYMCLI" minOccurs="0">
		<xs:complexType>
			<xs:sequence>
				<xs:element name="precopy_symdg_created" type="type_string" minOccurs="0" maxOccurs="1"/>
				<xs:element name="precopy_symdg_log_msg" type="type_string" minOccurs="0" maxOccurs="1"/>
				<xs:element name="name_length" type="type_string" minOccurs="0" maxOccurs="1"/>
				<xs:element name="if_name" type="type_string" minOccurs="0" maxOccurs="1"/>
				<xs:element name="host_db_name" type="type_string" minOccurs="0" maxOccurs="1"/>
				<xs:element name="host_db_sync_time" type="type_string" minOccurs="0" maxOccurs="1"/>
			</xs:sequence>
		</xs:complexType>
	</xs:element> 
 */

class SymListSYMCLIElementBuilder extends ElementBuilder<SymmetrixSet> {

	/**
	 * Only host_db_sync_time is registered. The other SYMCLI children, such as host_db_name, get
	 * no sub-builder.
	 */
	private static final Map<String, ModelBuilderFactory<SymmetrixSet>> subBuilders;
	static {

		subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixSet>>();
		subBuilders.put("host_db_sync_time", GenericElementBuilder.FACTORY_SYMM_SET);
	}

	public static final ModelBuilderFactory<SymmetrixSet> FACTORY = new ModelBuilderFactory<SymmetrixSet>() {
		public ModelBuilder<SymmetrixSet> create(
				ModelBuilder<SymmetrixSet> parent,
				Stack<ModelBuilder<SymmetrixSet>> builders,
				SymmetrixSet model ) {

			return new SymListSYMCLIElementBuilder(
					parent, model, builders);
		}
	};

	SymListSYMCLIElementBuilder(ModelBuilder<SymmetrixSet> parent,
			SymmetrixSet model,
			Stack<ModelBuilder<SymmetrixSet>> builders) {

		// The schema marks SYMCLI as optional. When it is absent this builder never runs and
		// setSymTime is never called.
		super("SYMCLI", model, parent,builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixSet>> getModelSubBuilders() {
		return subBuilders;
	}

	@Override
	public void endBuilder(String builderKey, String builderText ) throws DataSourceErrorException, SchemaException {
		// The parent must be a SymListSymmetrixElementBuilder; the cast below fails with
		// ClassCastException otherwise.
		super.endBuilder(builderKey, builderText);
		
		// Set the sync time in parent Symmetrix object
		SymListSymmetrixElementBuilder parent = (SymListSymmetrixElementBuilder) getParent();
		
		// The schema marks host_db_sync_time as optional (minOccurs 0), yet this read is not. A
		// SYMCLI element without it stops here.
		String host_db_sync_time = getElementMap().getElementValue("host_db_sync_time"); // May throw SchemaException
		
		long symTime = CommonUtils.formatSymmetrixSyncTime( host_db_sync_time );
		
		// The parent's time is set only after the text has been converted to a long.
		parent.setSymTime(symTime);
	}


}
