/*
 * Root builder for symmaskdb output whose top element is SymCLI_ML. It routes each
 * Devmask_Database_Record child to the director builder. When the root element ends, it searches
 * the collected element text for two known SYMCLI failure messages. If either is found, it throws
 * a DataSourceErrorException of type RETRIEVE_DATA_FROM_DEVICE, so the acquisition reports the
 * failure rather than finishing with whatever masking data was parsed.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymMaskDbRootBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(
				ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders,
				SymmetrixModelRoot model) {
			return new SymMaskDbRootBuilder(parent, model, builders);
		}
	};

	private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders
		= new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
	
	static {
		// Devmask_Database_Record is the only child element this root hands to a sub-builder.
		subBuilders.put("Devmask_Database_Record", SymMaskDbDirectorBuilder.FACTORY);
	}

	SymMaskDbRootBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
			Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		
		super("SymCLI_ML", model, parent, builders);		
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}		
	
	
	/*
	<Request name="symaskdb">
		<Symmetrix id="...">
			<SymCLI_Error>
				<Error_Code>Other</Error_Code>
				<Error_Message>The operation failed because another process has an exclusive lock on the local Symmetrix.</Error_Message>
			</SymCLI_Error>
		</Symmetrix>
	</Request>
	 */
	
	@Override
	public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
		
		
		// If the text matches neither message, error stays null and the method returns normally.
		// builderText must be non-null, because indexOf is called on it.
		String error = null;		
		// Plain substring search over the whole text. The lock message is checked first, so if
		// both messages appear the lock error is the one reported.
		if (builderText.indexOf("The operation failed because another process has an exclusive lock on the local Symmetrix") >= 0 ) {
			error = "Could not read masking information for ["+ getModel().getSymmetrixInstance().getSymId()+"].  " +
					"Another process is locking the information for symmaskdb.";
		} else if (builderText.indexOf("An internal error occurred during a SYMAPI operation.") >= 0 ) {
			error = "An internal EMC error occurred for while retrieving symmaskdb results for sym id ["+ getModel().getSymmetrixInstance().getSymId()+"]. ";
		}
		if (error != null) {
			// The same message string is passed as both text arguments of the exception.
			throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, error, error, null);
		}
		
	}
}
