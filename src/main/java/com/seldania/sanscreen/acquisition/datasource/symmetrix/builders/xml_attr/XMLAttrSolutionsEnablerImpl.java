/*
 * Builds a Symmetrix model from the attribute-style XML output of the CLI. It plugs into the base
 * class by handing back a handler for each supported command. Most handlers pair the root element
 * "SymCLI_ML" with a root builder factory for that command. Each handler it does not support
 * throws a RuntimeException as soon as it is asked for. Two loaders go further. The mapping and
 * masking loader parses the symaccess list and then runs a view command and an initiator-group
 * command for each view it found. The thin provisioning loader reads the data device and thin
 * device outputs through ThinProvisioningParser.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseXMLSolutionsEnablerImpl;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.RootModelXMLHandler;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixAccessView;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceGroupSet;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixSet;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.transport.CLIExecutor;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.transport.XMLCmdLineOptions;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

/**
 * Derived class for interacting with the XML attribute output of
 * Solutions enabler.
 */
public final class XMLAttrSolutionsEnablerImpl extends BaseXMLSolutionsEnablerImpl {
	/**
	 * The executor is passed to the base class, which uses it for the symaccess view commands run
	 * during mapping and masking loading.
	 */
	public XMLAttrSolutionsEnablerImpl(CLIExecutor cli) {
		super(cli);
	}

	@Override
	protected RootModelXMLHandler<SymmetrixSet> getSymCfgListHandler(SymmetrixSet symmetrixSet) {
		// The Symmetrix list uses its own handler rather than ModelAttributeXMLHandler, because it
		// fills a SymmetrixSet and not a SymmetrixModelRoot.
		return new SymListXMLHandler(symmetrixSet, this.getLogPrefix());
	}

	@Override
	protected RootModelXMLHandler<SymmetrixModelRoot> getSymConfigureVersionHandler(SymmetrixModelRoot model) {
		// The version, cfg, dev, disk and mask database handlers differ only in the root builder
		// factory they pass, so parsing starts at "SymCLI_ML" in each case.
		return new ModelAttributeXMLHandler(model, this.getLogPrefix(), "SymCLI_ML", SymConfigureVersionRootBuilder.FACTORY);

	}
	
	@Override
	protected RootModelXMLHandler<SymmetrixModelRoot> getSymCfgHandler(SymmetrixModelRoot model) {
		return new ModelAttributeXMLHandler(model, this.getLogPrefix(), "SymCLI_ML", SymCfgRootBuilder.FACTORY);
	}	

	
	@Override
	protected RootModelXMLHandler<SymmetrixDeviceGroupSet> getSymDgHandler(SymmetrixDeviceGroupSet dgSet) {
		return new SymDgXMLHandler(dgSet, this.getLogPrefix());
	}

	@Override
	protected RootModelXMLHandler<SymmetrixModelRoot> getSymLinkSnapshotHandler(SymmetrixModelRoot model) {
		// This throws an unchecked exception, so any caller path that asks for this handler ends
		// the collection with a RuntimeException instead of a DataSourceErrorException.
		throw new RuntimeException("Attribute based builder does not support a symsnapvx list command.");
	}

	@Override
	protected RootModelXMLHandler<SymmetrixModelRoot> getSymDevHandler(SymmetrixModelRoot model) {
		return new ModelAttributeXMLHandler(model, this.getLogPrefix(), "SymCLI_ML", SymDevRootBuilder.FACTORY);
	}

	
	@Override
	protected RootModelXMLHandler<SymmetrixModelRoot> getSymDiskHandler(SymmetrixModelRoot model) {
		return new ModelAttributeXMLHandler(model, this.getLogPrefix(), "SymCLI_ML", SymDiskRootBuilder.FACTORY);
	}

	@Override
	protected RootModelXMLHandler<SymmetrixModelRoot> getSymMaskDBHandler(SymmetrixModelRoot model) {
		return new ModelAttributeXMLHandler(model, this.getLogPrefix(), "SymCLI_ML", SymMaskDbRootBuilder.FACTORY);
	}

	
	@Override
	protected RootModelXMLHandler<SymmetrixModelRoot> getSymAccessHandler(SymmetrixModelRoot model) {
		// The symaccess handlers below all throw. Symaccess data is loaded instead through the
		// loadSymAccessMappingAndMasking override, which builds its own handler.
		throw new RuntimeException("Attribute based builder does not support a symaccess handler.");
	}

	@Override
	protected RootModelXMLHandler<SymmetrixModelRoot> getSymAccessDevinfoHandler(SymmetrixModelRoot model) {
		throw new RuntimeException("Attribute based builder does not support a symaccess handler.");
	}

	@Override
	protected RootModelXMLHandler<SymmetrixModelRoot> getSymAccessListLoginsHandler(SymmetrixModelRoot model) {
		throw new RuntimeException("Attribute based builder does not support a symaccess list logins handler.");
	}

	@Override
	protected RootModelXMLHandler<SymmetrixModelRoot> getSymAccessDetailsHandler(SymmetrixModelRoot model) {
		throw new RuntimeException("Attribute based builder does not support a symaccess handler.");
	}
	
	@Override
	protected RootModelXMLHandler<SymmetrixModelRoot> getSymAccessShowViewHandler(SymmetrixModelRoot model) {
		throw new RuntimeException("Attribute based builder does not support a symaccess show view handler.");
	}

	
	@Override
	protected RootModelXMLHandler<SymmetrixModelRoot> getSymCfgDataDevHandler(SymmetrixModelRoot model) {
		throw new RuntimeException("Attribute based builder does not support a datadev handler.");
	}

	@Override
	protected RootModelXMLHandler<SymmetrixModelRoot> getSymCfgTDevHandler(SymmetrixModelRoot model) {
		throw new RuntimeException("Attribute based builder does not support a tdev handler.");
	}

	@Override
	protected RootModelXMLHandler<SymmetrixModelRoot> getSymCfgDevicePoolHandler(SymmetrixModelRoot symModelRoot) {
		throw new RuntimeException("Attribute based builder does not support a devicePool handler.");
	}

	@Override
	protected RootModelXMLHandler<SymmetrixModelRoot> getSymPolicyHandler(SymmetrixModelRoot model) {
		throw new RuntimeException("Attribute based builder does not support a policy handler.");
	}
	
	@Override
	protected RootModelXMLHandler<SymmetrixModelRoot> getSymTierHandler(SymmetrixModelRoot model) {
		throw new RuntimeException("Attribute based builder does not support a symtier handler.");
	}

	@Override
	protected RootModelXMLHandler<SymmetrixModelRoot> getSymStorageGroupHandler(SymmetrixModelRoot model) {
		throw new RuntimeException("Attribute based builder does not support a storage group handler.");
	}
	
	@Override
	protected XMLCmdLineOptions getThinProvisioningOutputXMLType() {
		// Returns XMLCmdLineOptions.None, the same option this class passes when it runs the
		// symaccess view commands.
		return XMLCmdLineOptions.None;
	}

	@Override
	protected RootModelXMLHandler<SymmetrixModelRoot> getSymCfgSrpTDevHandler(SymmetrixModelRoot model) {
		throw new RuntimeException("Attribute based builder does not support a srp tdev handler.");
	}

	@Override
	protected RootModelXMLHandler<SymmetrixModelRoot> getSymCfgSrpHandler(SymmetrixModelRoot model) {
		throw new RuntimeException("Attribute based builder does not support a srp handler.");		
	}
	
	@Override
	protected void loadSymAccessMappingAndMasking(SymmetrixModelRoot model, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {
		// If the symaccess list output was not collected, the method returns and leaves the model
		// unchanged.
		File symaccessOutput = fileMap.get(OutputFileKey.SYMACCESS_LIST);
		if (symaccessOutput == null) {
			return;
		}		
		try {
			// The list is parsed first, because the loop below walks the access views that this
			// parse put on the Symmetrix instance.
			ModelAttributeXMLHandler handler = new ModelAttributeXMLHandler(model, this.getLogPrefix(), "SymCLI_ML", SymAccessRootBuilder.FACTORY);
			handler.parseData(this.getParser(), symaccessOutput);
			
			// Each view triggers CLI runs: one show-view command, plus one command per initiator
			// group in that view.
			for (SymmetrixAccessView view : model.getSymmetrixInstance().getSymAccessViews().values()) {
				// The view's detail output is parsed into the view itself. That fills the
				// initiator group collection that the inner loop walks.
				File output = this.runSymAccessViewList(model.getSymmetrixInstance().getSymId(), view.getViewName(), XMLCmdLineOptions.None);
				SymAccessParser.parseShowViewOutput(output, view);	
				
				//Cascaded initiator group output must not add initiator groups to the view
				int initialIGSize = view.getInitiatorGroups().size();
				// The size check after each cascaded parse stops at the first group that adds an
				// entry. For example, a view with 2 groups fails with INCONSISTENT_DATA as soon as
				// the size reaches 3.
				for (String igGroup : view.getInitiatorGroups()) {
					File igOutput = this.runSymAccessIGViewList(model.getSymmetrixInstance().getSymId(), view, igGroup, XMLCmdLineOptions.None);
					SymAccessParser.parseCascadedShowViewOutput(igOutput, view);
					if (view.getInitiatorGroups().size() > initialIGSize) {
						throw new DataSourceErrorException(
								DataSourceErrorType.INCONSISTENT_DATA, 
								"Failed to parse Initiator Groups", 
								"Failed to parse Initiator Groups for view " + view.getViewName()
								);						
					}
				}
				
				
			}			
		} catch (SchemaException se) {
			// Schema errors from any of these parses are reported as INTERNAL_ERROR with the
			// Symmetrix id. DataSourceErrorException and FrameworkException pass through
			// unwrapped.
			throw new DataSourceErrorException(
					DataSourceErrorType.INTERNAL_ERROR,
					"Internal error parsing mapping and masking data.  Sym:  " + model.getSymmetrixInstance().getSymId(),
					"Internal error parsing mapping and masking data.  Sym:  " + model.getSymmetrixInstance().getSymId(),
					se);
		}						
	}
	
	@Override
	protected void loadThinProvisioningData(SymmetrixModelRoot model, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException {
		// Both outputs are needed. If either key is missing, nothing is parsed, even when the
		// other file is present.
		File tdevOutput = fileMap.get(OutputFileKey.TDEV_LIST);
		File dataDevOutput = fileMap.get(OutputFileKey.DATA_DEV_LIST);
		
		if ((tdevOutput == null) || (dataDevOutput == null)) {
			return;
		}
		
		FileReader dataDevReader = null;
		FileReader tdevReader = null;

		try {
			// If opening the first file fails, tdevReader stays null, and the finally block closes
			// only what was opened.
			dataDevReader = new FileReader(dataDevOutput);
			tdevReader = new FileReader(tdevOutput);

			// Data devices are parsed into the model before thin devices.
			ThinProvisioningParser.parseDataDevs(dataDevReader, model);
			ThinProvisioningParser.parseTDevs(tdevReader, model);			
		} catch (IOException ioe) {
			throw new DataSourceErrorException(
					DataSourceErrorType.INTERNAL_ERROR, 
					"IO error parsing thin provisioning data.  Sym:  " + model.getSymmetrixInstance().getSymId(),
					"IO error parsing thin provisioning data.  Sym:  " + model.getSymmetrixInstance().getSymId(),
					ioe
					);
		} catch (SchemaException se) {
			throw new DataSourceErrorException(
					DataSourceErrorType.INTERNAL_ERROR,
					"Internal error parsing thin provisioning data.  Sym:  " + model.getSymmetrixInstance().getSymId(),
					"Internal error parsing thin provisioning data.  Sym:  " + model.getSymmetrixInstance().getSymId(),
					se);
		} finally {
			// Each reader is closed in its own try. A failure closing one is ignored, so it
			// neither skips the other close nor replaces the exception thrown from the body.
			if (dataDevReader != null) {
				try {
					dataDevReader.close();
				} catch (IOException e) {
					;
				}
			}
			if (tdevReader != null) {
				try {
					tdevReader.close();
				} catch (IOException e) {
					;
				}
			}	
		}
	}		
}
