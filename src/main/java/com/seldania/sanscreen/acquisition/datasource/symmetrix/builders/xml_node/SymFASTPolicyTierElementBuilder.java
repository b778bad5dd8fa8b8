/*
 * Reads one Tier element of a FAST policy listing and adds that tier to the policy the enclosing
 * policy builder currently holds, with its type, maximum storage-group percentage, technology and
 * protection. A static map shared by all instances sends five scalar children to the generic
 * element builder. When Tier closes, endBuilder reads each value back by name, scopes the tier
 * name by the key of the policy's parent, and calls addTier. The percentage text is parsed as a
 * decimal int, so a non-numeric value throws before the tier is added.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixFASTVPPolicy;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixFASTVPTier;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/*
 *       <Tier>
              <tier_name>SAMPLE_Policy_TIER</tier_name>
              <tier_type>EFD</tier_type>
              <tier_max_sg_per>25</tier_max_sg_per>
              <tier_protection>RAID-5(3+1)</tier_protection>
              <tier_tech>R5</tier_tech>
              <Storage_Group>
              </Storage_Group>
           </Tier>
* SymCLI Command:              # symfast -sid <sid> list  -policy -all -detail -v
 * 
 * XSD Schema:                  # symcli_el_ml_detail.xsd
 * <xs:complexType name="fp_tier_type">
	<xs:sequence>
		<xs:element name="tier_name" type="type_string"/>
		<xs:element name="tier_type" type="type_string"/>
		<xs:element name="tier_max_sg_per" type="type_int"/>
		<xs:element name="tier_protection" type="type_string"/>
		<xs:element name="tier_tech" type="type_string"/>
		<xs:element name="Storage_Group" type="sg_type" minOccurs="0" maxOccurs="unbounded"/>
	</xs:sequence>
 * </xs:complexType>
 */

class SymFASTPolicyTierElementBuilder extends
		ElementBuilder<SymmetrixModelRoot>  {

	/**
	 * Only these five scalar child names are registered, and endBuilder reads back every one of
	 * them.
	 */
	private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders;
	static {
		
		subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
		subBuilders.put("tier_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
		subBuilders.put("tier_type", GenericElementBuilder.FACTORY_SYMM_MODEL);
		subBuilders.put("tier_max_sg_per", GenericElementBuilder.FACTORY_SYMM_MODEL);
		subBuilders.put("tier_protection", GenericElementBuilder.FACTORY_SYMM_MODEL);
		subBuilders.put("tier_tech", GenericElementBuilder.FACTORY_SYMM_MODEL);
	}
	
	/**
	 * Each create call returns a new builder for one Tier element, bound to the given parent,
	 * builder stack and model.
	 */
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		public ModelBuilder<SymmetrixModelRoot> create(
				ModelBuilder<SymmetrixModelRoot> parent,
				Stack<ModelBuilder<SymmetrixModelRoot>> builders,
				SymmetrixModelRoot model) {

			return new SymFASTPolicyTierElementBuilder(
					parent, model, builders );
		}
	};

	SymFASTPolicyTierElementBuilder(
			ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, 
			Stack<ModelBuilder<SymmetrixModelRoot>> builders) {

		super("Tier", model, parent,builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}
	@Override
	public void endBuilder(String builderKey, String builderText ) throws DataSourceErrorException, SchemaException {
		// Base end handling completes before any tier value is read.
		super.endBuilder(builderKey, builderText);
		
		// The parent must be a SymFASTPolicyElementBuilder or the cast throws ClassCastException.
		// The tier goes to the policy that parent holds when this element closes.
		SymmetrixFASTVPPolicy policy = ((SymFASTPolicyElementBuilder)getParent()).getCurrentPolicy();
		String name = getElementMap().getElementValue("tier_name",true);
		
		String type = getElementMap().getElementValue("tier_type",true);
		// Kept as text here and converted only in the addTier call below.
		String maxPercent = getElementMap().getElementValue("tier_max_sg_per",true);
		String protection = getElementMap().getElementValue("tier_protection",true);
		String technology = getElementMap().getElementValue("tier_tech",true);
			
		// Like storage groups, tiers are keyed by the key of the policy's parent plus the tier
		// name.
		SymmetrixFASTVPTier.SymKey tierKey = new SymmetrixFASTVPTier.SymKey( policy.getParent().getKey(), name);
		// The argument order differs from the read order, with technology passed before
		// protection. For example, tier_max_sg_per "25" becomes the int 25, while "25%" or empty
		// text throws NumberFormatException and no tier is added.
		policy.addTier(tierKey, type, Integer.parseInt(maxPercent), technology, protection);
	}
}
