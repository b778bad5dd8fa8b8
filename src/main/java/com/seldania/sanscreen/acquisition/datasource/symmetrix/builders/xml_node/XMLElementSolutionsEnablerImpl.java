/*
 * Adds the element-style XML flavour of SYMCLI output parsing on top of
 * BaseXMLSolutionsEnablerImpl, supplying one parse handler for each command output the base class
 * processes and choosing the element XML format for thin-provisioning commands. Most handlers are
 * a ModelElementXMLHandler over the shared SymmetrixModelRoot, each with a different root-element
 * builder factory, so parsed data accumulates in the same model. loadDisks extends the base disk
 * loading for arrays with external disks. It runs symsan to list SAN ports, parses them into the
 * model, then runs and parses a LUN query for each port whose local director is an external-disk
 * director.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseXMLSolutionsEnablerImpl;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.RootModelXMLHandler;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceGroupSet;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixSanPort;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixSet;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.transport.CLIExecutor;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.transport.XMLCmdLineOptions;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.SAXParseException;

public class XMLElementSolutionsEnablerImpl extends BaseXMLSolutionsEnablerImpl{
    private static final Logger logger = Logger.getLogger(XMLElementSolutionsEnablerImpl.class);

    public XMLElementSolutionsEnablerImpl(CLIExecutor cli) {
        super(cli);
    }

    @Override
    protected RootModelXMLHandler<SymmetrixSet> getSymCfgListHandler(SymmetrixSet symmetrixSet) {
        // The array list and device-group outputs fill their own set objects, so they use
        // dedicated handler classes instead of ModelElementXMLHandler over the model root.
        return new SymListXMLElementHandler(symmetrixSet, getLogPrefix());
    }

    @Override
    protected RootModelXMLHandler<SymmetrixModelRoot> getSymConfigureVersionHandler(SymmetrixModelRoot model) {
        // Every ModelElementXMLHandler built here expects the same "SymCLI_ML" root element, so
        // the builder factory is the only thing that tells one command's output from another.
        return new ModelElementXMLHandler(model, getLogPrefix(), "SymCLI_ML", SymConfigureVersionRootElementBuilder.FACTORY);
    }

    @Override
    protected RootModelXMLHandler<SymmetrixDeviceGroupSet> getSymDgHandler(SymmetrixDeviceGroupSet dgSet) {
        return new SymDgXMLElementHandler(dgSet, getLogPrefix());
    }

    @Override
    protected RootModelXMLHandler<SymmetrixModelRoot> getSymCfgHandler(SymmetrixModelRoot model) {
        return new ModelElementXMLHandler(model, getLogPrefix(), "SymCLI_ML", SymCfgRootElementBuilder.FACTORY);
    }

    @Override
    protected RootModelXMLHandler<SymmetrixModelRoot> getSymLinkSnapshotHandler(SymmetrixModelRoot model) {
        return new ModelElementXMLHandler(model, getLogPrefix(), "SymCLI_ML", SymLinkedSnapshotElementBuilder.FACTORY);
    }

    @Override
    protected RootModelXMLHandler<SymmetrixModelRoot> getSymDevHandler(SymmetrixModelRoot model) {
        return new ModelElementXMLHandler(model, getLogPrefix(), "SymCLI_ML", SymDevRootElementBuilder.FACTORY);
    }

    @Override
    protected RootModelXMLHandler<SymmetrixModelRoot> getSymDiskHandler(SymmetrixModelRoot model) {
        return new ModelElementXMLHandler(model, getLogPrefix(), "SymCLI_ML", SymDiskRootElementBuilder.FACTORY);
    }

    /**
     * Not an override; loadDisks calls it to parse the symsan sanports listing into the model.
     */
    protected RootModelXMLHandler<SymmetrixModelRoot> getSymSanHandler(SymmetrixModelRoot model) {
        return new ModelElementXMLHandler(model, getLogPrefix(), "SymCLI_ML", SymSanRootElementBuilder.FACTORY);
    }

    /**
     * Not an override; loadDisks calls it once per qualifying SAN port, building a fresh handler
     * each time.
     */
    protected RootModelXMLHandler<SymmetrixModelRoot> getSymSanLunHandler(SymmetrixModelRoot model) {
        return new ModelElementXMLHandler(model, getLogPrefix(), "SymCLI_ML", SymSanLunRootElementBuilder.FACTORY);
    }

    @Override
    protected RootModelXMLHandler<SymmetrixModelRoot> getSymAccessHandler(SymmetrixModelRoot model) {
        return new ModelElementXMLHandler(model, getLogPrefix(), "SymCLI_ML", SymAccessRootElementBuilder.FACTORY);
    }

    @Override
    protected RootModelXMLHandler<SymmetrixModelRoot> getSymAccessDevinfoHandler(SymmetrixModelRoot model) {
        return new ModelElementXMLHandler(model, getLogPrefix(), "SymCLI_ML", SymAccessDevinfoGroupInfoElementBuilder.FACTORY);
    }

    @Override
    protected RootModelXMLHandler<SymmetrixModelRoot> getSymAccessListLoginsHandler(SymmetrixModelRoot model) {
        return new ModelElementXMLHandler(model, getLogPrefix(), "SymCLI_ML", SymAccessListLoginsElementBuilder.FACTORY);
    }

    @Override
    protected RootModelXMLHandler<SymmetrixModelRoot> getSymAccessDetailsHandler(SymmetrixModelRoot model) {
        return new ModelElementXMLHandler(model, getLogPrefix(), "SymCLI_ML", SymAccessDetailsRootElementBuilder.FACTORY);
    }

    @Override
    protected RootModelXMLHandler<SymmetrixModelRoot> getSymAccessShowViewHandler(SymmetrixModelRoot model) {
        return new ModelElementXMLHandler(model, getLogPrefix(), "SymCLI_ML", SymAccessShowViewRootElementBuilder.FACTORY);
    }

    @Override
    protected RootModelXMLHandler<SymmetrixModelRoot> getSymMaskDBHandler(SymmetrixModelRoot model) {
        return new ModelElementXMLHandler(model, getLogPrefix(), "SymCLI_ML", SymMaskDbRootElementBuilder.FACTORY);
    }

    @Override
    protected RootModelXMLHandler<SymmetrixModelRoot> getSymCfgDataDevHandler(SymmetrixModelRoot model) {
        return new ModelElementXMLHandler(model, getLogPrefix(), "SymCLI_ML", SymCfgDataDevRootElementBuilder.FACTORY);
    }

    @Override
    protected RootModelXMLHandler<SymmetrixModelRoot> getSymCfgTDevHandler(SymmetrixModelRoot model) {
        return new ModelElementXMLHandler(model, getLogPrefix(), "SymCLI_ML", SymCfgTDevRootElementBuilder.FACTORY);
    }

    @Override
    protected RootModelXMLHandler<SymmetrixModelRoot> getSymCfgDevicePoolHandler(SymmetrixModelRoot model) {
        return new ModelElementXMLHandler(model, getLogPrefix(), "SymCLI_ML", SymCfgDevicePoolRootElementBuilder.FACTORY);
    }

    @Override
    protected RootModelXMLHandler<SymmetrixModelRoot> getSymPolicyHandler(SymmetrixModelRoot model) {
        return new ModelElementXMLHandler(model, getLogPrefix(), "SymCLI_ML", SymFASTVPPolicyRootElementBuilder.FACTORY);
    }

    @Override
    protected RootModelXMLHandler<SymmetrixModelRoot> getSymTierHandler(SymmetrixModelRoot model) {
        return new ModelElementXMLHandler(model, getLogPrefix(), "SymCLI_ML", SymTierRootElementBuilder.FACTORY);
    }

    @Override
    protected RootModelXMLHandler<SymmetrixModelRoot> getSymStorageGroupHandler(SymmetrixModelRoot model) {
        return new ModelElementXMLHandler(model, getLogPrefix(), "SymCLI_ML", SymStorageGroupRootElementBuilder.FACTORY);
    }

    @Override
    protected XMLCmdLineOptions getThinProvisioningOutputXMLType() {
        // Thin-provisioning commands are asked for element-style XML so their output matches the
        // element-based builders used by this class.
        return XMLCmdLineOptions.XML_ELEMENT;
    }

    @Override
    protected RootModelXMLHandler<SymmetrixModelRoot> getSymCfgSrpTDevHandler(SymmetrixModelRoot model) {
        return new ModelElementXMLHandler(model, getLogPrefix(), "SymCLI_ML", SymCfgSrpTDevRootElementBuilder.FACTORY);
    }

    @Override
    protected RootModelXMLHandler<SymmetrixModelRoot> getSymCfgSrpHandler(SymmetrixModelRoot model) {
        return new ModelElementXMLHandler(model, getLogPrefix(), "SymCLI_ML", SymCfgSrpRootElementBuilder.FACTORY);
    }

    /**
     * The base implementation runs first so that the disk collection and array version are
     * populated before the external-disk checks below read them.
     */
    @Override
    protected void loadDisks(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> outputFileMap) throws DataSourceErrorException {
        //Superclass handles non-external drive
        super.loadDisks(symModelRoot, outputFileMap);

        // Arrays without external disks need no symsan queries, so loading stops after the base
        // disks.
        if (!symModelRoot.getSymmetrixInstance().getDisks().hasExternalDisks()) {
            return;
        }

        //Check the version, if not valid version, then return
        if (symModelRoot.getSymmetrixInstance().getVersion() == null || symModelRoot.getSymmetrixInstance().getVersion() < 5875) {
            return;
        }

        //Run symsan list command to produce sanports output.
        runAndSaveSanPortsCommand(symModelRoot.getSymmetrixInstance().getSymId(), outputFileMap);

        File symSanOutput = outputFileMap.get(OutputFileKey.SYMSAN_LIST_SANPORTS);
        if (symSanOutput == null) {
            return;
        }

        //Parse the symsan list sanports output
        RootModelXMLHandler<SymmetrixModelRoot> symSanHandler = getSymSanHandler(symModelRoot);
        // The loop below reads the SAN port map from the model after this parse, so parsing must
        // happen before iterating.
        symSanHandler.parseData(this.getParser(), symSanOutput);

        //Loop through each sanport of an external disk director and gather disk information
        for (SymmetrixSanPort sanPortInfo : symModelRoot.getSymmetrixInstance().getSymSanPortInfo().values()) {
            String sanPortWwn = sanPortInfo.getPortWwn();
            // getDirector throws IllegalArgumentException when no director matches, which aborts
            // the whole disk load rather than skipping the port.
            SymmetrixDirector director = getDirector(symModelRoot, sanPortInfo.getLocalDirector());

            // Ports on any director type other than EDISK are skipped without running a LUN query.
            if (director.getTypeEnum() != SymmetrixDirector.Type.EDISK) {
                continue;
            }

            // A null result from the LUN command skips that port and moves on to the next.
            File symSanLunOutput = runSymSanSanLuns(symModelRoot.getSymmetrixInstance().getSymId(), sanPortWwn);
            if (symSanLunOutput == null) {
                continue;
            }

            RootModelXMLHandler<SymmetrixModelRoot> symSanLunHandler = getSymSanLunHandler(symModelRoot);
            try {
                symSanLunHandler.parseData(this.getParser(), symSanLunOutput);
            } catch (DataSourceErrorException e) {
                // Only malformed XML, reported as UNEXPECTED_DATA_FROM_DEVICE wrapping a
                // SAXParseException, is logged and tolerated so the remaining ports still get
                // processed; any other failure propagates and ends the load.
                if (e.getType() == DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE && e.getCause() instanceof SAXParseException) {
                    logger.warn("Invalid symsan command output format: " + e.getCause().getMessage());
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Linear scan of the model's directors matching the symbolic name with case-sensitive equals;
     * a null name throws NullPointerException, and no match throws IllegalArgumentException.
     */
    private SymmetrixDirector getDirector(SymmetrixModelRoot symModelRoot, String directorSymbolicName) {
        for (SymmetrixDirector symmetrixDirector : symModelRoot.getSymmetrixInstance().getDirectors().values()) {
            if (directorSymbolicName.equals(symmetrixDirector.getSymbolic())) {
                return symmetrixDirector;
            }
        }

        throw new IllegalArgumentException("Director not found: " + directorSymbolicName);
    }
}
