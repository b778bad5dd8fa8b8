/*
 * Turns each Storage_Group element under a FAST policy into a storage-group key recorded on the
 * policy that the enclosing policy builder currently holds. A static map shared by all instances
 * routes the sg_name child to the generic element builder. When the element closes, endBuilder
 * reads that name back from the element map, pairs it with the key of the policy's parent, and
 * appends the resulting key to the policy's storage-group collection. The builder must sit
 * directly beneath a SymFASTPolicyElementBuilder, because it reads that parent's current policy
 * when the element closes.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixFASTVPPolicy;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixStorageGroup;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/*
 *    <Storage_Group>
 *    	<sg_name>SAMPLE_sg</sg_name>
 *    </Storage_Group>
 * 
 * SymCLI Command:              # symfast -sid <sid> list  -policy -all -detail -v
 * 
 * XSD Schema:                  # symcli_el_ml_detail.xsd
 * <xs:element name="Storage_Group" type="sg_type" minOccurs="0" maxOccurs="unbounded"/>
 * <xs:complexType name="sg_type">
 *     <xs:all>
 *         <xs:element name="sg_name" type="type_string"/>
 *     </xs:all>
 * </xs:complexType> 
 */

class SymFASTPolicyStorageGroupElementBuilder extends
		ElementBuilder<SymmetrixModelRoot>  {

	/**
	 * Maps child element names to the factory that builds them; sg_name is the only name
	 * registered.
	 */
	private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders;
	static {
		
		subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
		subBuilders.put("sg_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
	}
	/**
	 * Each create call returns a new builder for one Storage_Group element, bound to the given
	 * parent, builder stack and model.
	 */
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		public ModelBuilder<SymmetrixModelRoot> create(
				ModelBuilder<SymmetrixModelRoot> parent,
				Stack<ModelBuilder<SymmetrixModelRoot>> builders,
				SymmetrixModelRoot model) {

			return new SymFASTPolicyStorageGroupElementBuilder(
					parent, model, builders );
		}
	};

	SymFASTPolicyStorageGroupElementBuilder(
			ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {

		super("Storage_Group", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}
	@Override
	public void endBuilder(String builderKey, String builderText ) throws DataSourceErrorException, SchemaException {
		// Base end handling runs before the name is read and the key is built.
		super.endBuilder(builderKey, builderText);
		// The cast requires the parent to be a SymFASTPolicyElementBuilder, and any other parent
		// type throws ClassCastException. The storage group attaches to whichever policy that
		// parent holds at this moment.
		SymmetrixFASTVPPolicy policy = ((SymFASTPolicyElementBuilder)getParent()).getCurrentPolicy();
		String name = getElementMap().getElementValue("sg_name",true);
		
		// Scopes the storage group name by the key of the policy's parent, not by the policy
		// itself.
		SymmetrixStorageGroup.SymKey sgKey = new SymmetrixStorageGroup.SymKey( policy.getParent().getKey(), name);
		// Whether a repeated name is stored twice depends on the collection that getStorageGroups
		// returns.
		policy.getStorageGroups().add( sgKey );
	}
}
