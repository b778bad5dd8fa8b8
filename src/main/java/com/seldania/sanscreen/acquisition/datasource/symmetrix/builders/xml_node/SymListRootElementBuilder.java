package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Root element builder.  Does no work itself; the Symmetrix elements are handled by sub-builders.
 * 
 * SymCLI Command:              # symcfg -sid <sid> list -output xml
 * 
 * XSD Schema:                  # symcli_el_ml.xsd
 *<xs:element name="SymCLI_ML" type="symcfg_type"/>
 *	<xs:complexType name="symcfg_type">
 * 	  	<xs:sequence>
 * 			<xs:element name="VER" type="type_string"/>
 *			<xs:element name="Version" type="type_string"/>
 *			<xs:element name="DB_system_id" type="type_string"/>
 *			<xs:element name="DB_last_creation_time" type="type_string"/>
 * 			<xs:element name="DB_last_creator" type="type_string"/>
 * 			<xs:element name="DB_last_updater" type="type_string"/>
 * 			<xs:element name="JNI_handle" type="type_string"/>
 *			<xs:element name="Symmetrix" type="sym_info_type" minOccurs="0" maxOccurs="unbounded"/>
 *		</xs:sequence>
 * 	</xs:complexType>
 * 
 * DTD
 * SymCLI_ML class (root node in an ML tree)
 * SymCLI_ML ::= VER Version_Number Version DB_system_id DB_last_creation_time 
 * 					DB_last_creator DB_last_updater JNI_handle Symmetrix+
 * 
 * VER is a handle for the product. Generic SymCLI_ML is used for all SYMAPI API calls
 * Version is a 12 digit representation of the current software release. Format is mmmm.qqqq.pppp, where mmmm is the
   major version, qqqq is the quarterly version and pppp is the patch level.
 * DB_system_id is the VMAX system ID.
 * DB_last_creation_time is the date of the configuration snapshot retrieved from the VMAX.
 * DB_last_creator is the Gatekeeper device associated with the VMAX that was used to retrieve data in to the database.
 * DB_last_updater is the Gatekeeper device associated with the VMAX that was used for the last refresh of the database.
 * JNI_handle is supported for future use.
 */

class SymListRootElementBuilder extends
		BaseModelBuilder<SymmetrixSet>  {

	/**
	 * Only Symmetrix is registered. VER, Version, the DB_* fields and JNI_handle get no
	 * sub-builder, so nothing is taken from them here.
	 */
	private static Map<String, ModelBuilderFactory<SymmetrixSet>> subBuilders;
	static {
		
		subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixSet>>();
		subBuilders.put("Symmetrix", SymListSymmetrixElementBuilder.FACTORY);
	}
		
	/**
	 * Entry point for symcfg list output; each Symmetrix child becomes a
	 * SymListSymmetrixElementBuilder.
	 */
	public static final ModelBuilderFactory<SymmetrixSet> FACTORY = new ModelBuilderFactory<SymmetrixSet>() {
		public ModelBuilder<SymmetrixSet> create(
				ModelBuilder<SymmetrixSet> parent,
				Stack<ModelBuilder<SymmetrixSet>> builders,
				SymmetrixSet model ) {
		
			return new SymListRootElementBuilder(
					parent, model, builders );
		}
	};
		
		
	SymListRootElementBuilder(ModelBuilder<SymmetrixSet> parent,
			SymmetrixSet model,
			Stack<ModelBuilder<SymmetrixSet>> builders) {

		// Other root builders also use the SymCLI_ML element name. The factory the caller starts
		// with, not the name, decides that this one runs.
		super("SymCLI_ML", model, parent, builders);
	}
	
	@Override
	public Map<String, ModelBuilderFactory<SymmetrixSet>> getModelSubBuilders() {
		
		return subBuilders;
	}

	@Override
	public void endBuilder(String builderKey, String builderText ) throws DataSourceErrorException, SchemaException {
		
		// Nothing is added to the base end handling; the Symmetrix sub-builders do the work.
		super.endBuilder(builderKey, builderText );
	}

}
