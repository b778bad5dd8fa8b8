/*
 * Handles the SymCLI_ML root of the FAST VP policy listing. It adds no model data itself and only
 * routes each Fast_Policy child to SymFASTPolicyElementBuilder through a static map shared by all
 * instances. It extends BaseModelBuilder and does not override endBuilder, so closing the root
 * runs only the base-class behaviour.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/** 
 * Root element builder for FAST VP policies. Does no work itself; the
 * Fast_Policy elements are handled by sub-builders.
 * 
 * XSD Schema:                  # symcli_el_ml.xsd
 * <xs:complexType name="fp_policy_list_type">
		<xs:sequence>
			<xs:element name="Fast_Policy" type="fp_policy_type" minOccurs="0" maxOccurs="unbounded"/>
		</xs:sequence>
	</xs:complexType>
 */

class SymFASTVPPolicyRootElementBuilder extends
	BaseModelBuilder<SymmetrixModelRoot>  {

	private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders;
	static {
		
		subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
		// The policy builder created here becomes the parent that the Tier and Storage_Group
		// builders cast to when they close.
		subBuilders.put("Fast_Policy", SymFASTPolicyElementBuilder.FACTORY);
	}
		
	/**
	 * Each create call returns a new root builder, bound to the given parent, builder stack and
	 * model.
	 */
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		public ModelBuilder<SymmetrixModelRoot> create(
				ModelBuilder<SymmetrixModelRoot> parent,
				Stack<ModelBuilder<SymmetrixModelRoot>> builders,
				SymmetrixModelRoot model) {
		
			return new SymFASTVPPolicyRootElementBuilder(
					parent, model, builders );
		}
	};
		
		
	SymFASTVPPolicyRootElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
			SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {

		// The other root builders in this package pass the same SymCLI_ML name, so this class
		// differs from them only in the sub-builders it maps.
		super("SymCLI_ML", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		
		return subBuilders;
	}

}
