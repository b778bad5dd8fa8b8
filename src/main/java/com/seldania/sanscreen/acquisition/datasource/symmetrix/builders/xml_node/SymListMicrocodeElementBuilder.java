package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * SymCLI Command: # syminq_ml -all -nvm -output XML_e or (# symcfg list -output XML_e)
 * 
 * XSD Schema: syminq_el_ml.xsd
 * <Microcode>
      <uid>0800</uid>
      <code_level>5876</code_level>
      <display>950</display>
      <type>02</type>
      <flags>01</flags>
 * xs:complexType name="microcode_type">
	<xs:sequence>
		<xs:element name="version_number" type="type_string"/>
		<xs:element name="patch_level" type="type_string" minOccurs="0"/>
		<xs:element name="config_change" type="type_string" minOccurs="0"/>
		<xs:element name="checksum_version" type="type_string" minOccurs="0"/>
		<xs:element name="epack_checksum" type="type_string" minOccurs="0"/>
		<xs:element name="integrated_epack" type="type_string" minOccurs="0"/>
		<xs:element name="version" type="type_string"/>
	</xs:sequence>
</xs:complexType> 
 */

class SymListMicrocodeElementBuilder extends ElementBuilder<SymmetrixSet> {

	/**
	 * Only version and version_number are registered. patch_level, config_change and the other
	 * microcode_type children get no sub-builder.
	 */
	private static final Map<String, ModelBuilderFactory<SymmetrixSet>> subBuilders;
	static {

		subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixSet>>();
		subBuilders.put("version", GenericElementBuilder.FACTORY_SYMM_SET);
		subBuilders.put("version_number", GenericElementBuilder.FACTORY_SYMM_SET);
	}

	public static final ModelBuilderFactory<SymmetrixSet> FACTORY = new ModelBuilderFactory<SymmetrixSet>() {
		public ModelBuilder<SymmetrixSet> create(
				ModelBuilder<SymmetrixSet> parent,
				Stack<ModelBuilder<SymmetrixSet>> builders,
				SymmetrixSet model ) {

			return new SymListMicrocodeElementBuilder(
					parent, model, builders);
		}
	};

	SymListMicrocodeElementBuilder(ModelBuilder<SymmetrixSet> parent,
			SymmetrixSet model,
			Stack<ModelBuilder<SymmetrixSet>> builders) {

		// The parent must be a SymListSymmetrixElementBuilder, because endBuilder casts it and
		// writes the values into it.
		super("Microcode", model, parent,builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixSet>> getModelSubBuilders() {
		return subBuilders;
	}

	@Override
	public void endBuilder(String builderKey, String builderText ) throws DataSourceErrorException, SchemaException {
		super.endBuilder(builderKey, builderText);
		// Set microcode values in parent Symmetrix object
		SymListSymmetrixElementBuilder parent = (SymListSymmetrixElementBuilder) getParent();
		// version is stored as an Integer and version_number as a string. If reading version
		// fails, neither value reaches the parent.
		Integer microcode = getElementMap().getElementValueAsInt("version"); // May throw SchemaException
		parent.setMicrocode(microcode);
		
		// If this read fails, the parent already holds the microcode set above but no version
		// number.
		String versionNumber = getElementMap().getElementValue("version_number"); // May throw SchemaException
		parent.setVersionNumber(versionNumber);
	}


}
