package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Root element builder for symsnapvx.
 * 
 * XSD Schema:                 symcli_el_ml.xsd
 * <xs:complexType name="snaplink_type">
	   <xs:sequence>
<xs:element name="Snapshot" type="link_info_type" minOccurs="0" maxOccurs="unbounded"/>
<xs:element name="Link" type="link_info_type" minOccurs="0" maxOccurs="unbounded"/>
	   </xs:sequence>
	</xs:complexType>
	<xs:complexType name="link_info_type">
		<xs:sequence>
			<xs:element name="source" type="type_string"/>
			<xs:element name="link" type="type_string"/>  <!-- link could be yes; no;0; or wwn -->
			<xs:element name="snapshot_name" type="type_string"/>
			<xs:element name="modified" type="type_string"/>
			<xs:element name="copy" type="type_string"/>
			<xs:element name="defined" type="type_int"/>
			<xs:element name="failed" type="type_string"/>
			<xs:element name="remaining_in_mb" type="type_string"/>
		</xs:sequence>
	</xs:complexType>
 */

class SymLinkedSnapshotElementBuilder extends BaseModelBuilder<SymmetrixModelRoot>  {

	/**
	 * Only Snapshot is registered. The schema's Link elements share link_info_type but get no
	 * builder here.
	 */
	private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders;
	static {
		
		subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
		subBuilders.put("Snapshot", SymLinkedSnapShotInfoElementBuilder.FACTORY);
	}
		
	/**
	 * Entry point for symsnapvx list output; each Snapshot child becomes a
	 * SymLinkedSnapShotInfoElementBuilder.
	 */
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		public ModelBuilder<SymmetrixModelRoot> create(
				ModelBuilder<SymmetrixModelRoot> parent,
				Stack<ModelBuilder<SymmetrixModelRoot>> builders,
				SymmetrixModelRoot model) {
			return new SymLinkedSnapshotElementBuilder(parent, model, builders );
		}
	};
		
		
	SymLinkedSnapshotElementBuilder(
			ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
			Stack<ModelBuilder<SymmetrixModelRoot>> builders) {

		// Other root builders also use SymCLI_ML, so the factory chosen by the caller, not the
		// element name, selects this one.
		super("SymCLI_ML", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}

}
