/*
 * Turns each Snapshot element of a snapshot listing into a linked-snapshot record on the model's
 * array instance, but only when the element names a linked device. A static map shared by all
 * instances sends the eight child elements to the generic element builder. When Snapshot closes,
 * endBuilder runs base handling and then buildSymmetrixLinkSnapShot, which reads the values back
 * by name. Entries whose link value is NO or YES in any case are logged at debug level and
 * skipped, and every other link value creates one record.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixLinkSnap;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * symsnapvx -sid 12345 -all -file output.xml list -detail
 * 
 * XSD Schema: symcli_el_ml.xsd
 * <xs:complexType name="link_info_type"> <xs:sequence> <xs:element
 * name="copy" type="type_string"/> <xs:element name="defined" type="type_int"/> <xs:element
 * name="snapshot_name" type="link_name_type"/> <xs:element name="source" type="type_string"/> <xs:element
 * name="link" type="type_string"/> <!-- link could be yes; no;0; or wwn -->
 * <xs:element name="failed" type="type_string"/> <xs:element name="modified" type="type_string"/> <xs:element
 * name="remaining_in_mb" type="type_string"/> </xs:sequence> </xs:complexType>
 */

class SymLinkedSnapShotInfoElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

    /**
     * Used only for the debug message about skipped entries.
     */
    private static final Logger logger = Logger.getLogger(SymLinkedSnapShotInfoElementBuilder.class);
	/**
	 * snapshot_name, source and link are read for every entry, and the other five are read only
	 * for entries that create a record.
	 */
	private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders;
	static {
		
		subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
		subBuilders.put("source", GenericElementBuilder.FACTORY_SYMM_MODEL);
		subBuilders.put("link", GenericElementBuilder.FACTORY_SYMM_MODEL);
		subBuilders.put("snapshot_name", GenericElementBuilder.FACTORY_SYMM_MODEL);

		subBuilders.put("modified", GenericElementBuilder.FACTORY_SYMM_MODEL);
		subBuilders.put("copy", GenericElementBuilder.FACTORY_SYMM_MODEL);
		subBuilders.put("defined", GenericElementBuilder.FACTORY_SYMM_MODEL);
		subBuilders.put("failed", GenericElementBuilder.FACTORY_SYMM_MODEL);
		subBuilders.put("remaining_in_mb", GenericElementBuilder.FACTORY_SYMM_MODEL);
	}

	/**
	 * Each create call returns a new builder for one Snapshot element, bound to the given parent,
	 * builder stack and model.
	 */
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		public ModelBuilder<SymmetrixModelRoot> create(
				ModelBuilder<SymmetrixModelRoot> parent,
				Stack<ModelBuilder<SymmetrixModelRoot>> builders,
				SymmetrixModelRoot model) {

			return new SymLinkedSnapShotInfoElementBuilder(
					parent, model, builders );
		}
	};

	SymLinkedSnapShotInfoElementBuilder(
			ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
			Stack<ModelBuilder<SymmetrixModelRoot>> builders) {

		super("Snapshot", model, parent, builders );
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}

	@Override
	public void endBuilder(String builderKey, String builderText ) throws DataSourceErrorException, SchemaException {
		super.endBuilder(builderKey, builderText );
		// Runs after base handling on every close of a Snapshot element, so each element yields at
		// most one record.
		buildSymmetrixLinkSnapShot();
	}

	/**
	 * Reads the three identifying values first, because the link value decides whether anything
	 * else is read or created.
	 */
	protected void buildSymmetrixLinkSnapShot() throws DataSourceErrorException, SchemaException
	{
		String snapShotName = getElementMap().getElementValue("snapshot_name",true);

		String sourceDeviceName = getElementMap().getElementValue("source",true);
		String linkDeviceName = getElementMap().getElementValue("link",true);
		// The comparison ignores case, so "no", "Yes" and "NO" all skip the entry. Any other
		// value, including "0", goes on to create a record with that value as the linked device
		// name.
		if ( "NO".equalsIgnoreCase(linkDeviceName) || "YES".equalsIgnoreCase(linkDeviceName) )
		{
			// there is no device linked from this snapshot
			if ( logger.isDebugEnabled() ) {
				
				// Guarded by isDebugEnabled, so the message string is not built when debug logging
				// is off.
				logger.debug("link value for " + snapShotName + " is " + linkDeviceName + ", which is not a device name");
			}
			// Returns with the model unchanged and without reading the remaining five values.
			return;
		}
		
		SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
		// Creating the record and adding it to the instance's link-snapshot collection are
		// separate steps. The setters below then change the same object that was just added.
		SymmetrixLinkSnap symLinkSnap = symmetrix.createLinkedSnapshot(snapShotName, sourceDeviceName, linkDeviceName);
		symmetrix.getLinkSnaps().add(symLinkSnap);

		// All five values are passed on as raw text, so defined, an int in the schema, is not
		// parsed here.
		String strCopy = getElementMap().getElementValue("copy",true);
		String strModified = getElementMap().getElementValue("modified",true);
		String strDefined = getElementMap().getElementValue("defined",true);
		String strFailed = getElementMap().getElementValue("failed",true);
		String strRemainingInMB = getElementMap().getElementValue("remaining_in_mb",true);

		symLinkSnap.setCopy(strCopy);
		symLinkSnap.setDefined(strDefined);
		symLinkSnap.setFailed(strFailed);
		symLinkSnap.setModified(strModified);
		symLinkSnap.setRemainingInMB(strRemainingInMB);
	}
}
