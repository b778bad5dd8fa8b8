package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DirectorUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymDirectorKey;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixRDFConnection;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixRDFDirector;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * Creates SymmetrixRDFConnection objects for each RDF connection of a director port node in XML DOM tree and adds
 * it to the given SymmetrixRDFDirector model.
 */
public class SymCfgDirectorPortRDFElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

    private static final Logger logger = Logger.getLogger( SymCfgDirectorPortRDFElementBuilder.class );

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                                                        Stack<ModelBuilder<SymmetrixModelRoot>> builders,
                                                        SymmetrixModelRoot model ) {
            return new SymCfgDirectorPortRDFElementBuilder( parent, model, builders );
        }
    };

    SymCfgDirectorPortRDFElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
                                 SymmetrixModelRoot model,
                                 Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super( "RDF", model, parent, builders);
    }

    private final static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

    static {
        // Read attributes that identify the RDF device and pair being represented
        subBuilders.put("ra_group_num", GenericElementBuilder.FACTORY_SYMM_MODEL );
        subBuilders.put("remote_ra", GenericElementBuilder.FACTORY_SYMM_MODEL );
        subBuilders.put("remote_symid", GenericElementBuilder.FACTORY_SYMM_MODEL );
        subBuilders.put("remote_ra_group_num", GenericElementBuilder.FACTORY_SYMM_MODEL );
    }

    /**
     * @return the set of child sub builders
     */
    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    /**
     * This is called at the end when this model builder has retired. Creates the RDF connection
     * of the parent port from the values read.
     *
     * @param builderKey the name of the completed node that signals the end of this builder
     * @param builderText elements text parsed since this builder started
     */
    @Override
    public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
        super.endBuilder( builderKey, builderText );

        // The cast requires the parent's director to be a SymmetrixRDFDirector.
        SymmetrixRDFDirector director = (SymmetrixRDFDirector) ((SymCfgDirectorElementBuilderInterface)getParent()).getDirector();

        // Read the global ra_group number.  Entries with a value of N/A are skipped.
        String raGroupNum = getElementMap().getElementValue("ra_group_num", true);
        // N/A is checked as a string before the int read, which could not parse it.
        if ("N/A".equals(raGroupNum)) {
            logger.warn(getModel().getLogPrefix() + " Skipping RDF entry with ra_group_num = N/A");
            return;
        }
        // Read the ra_group_num as an int
        Integer localRaGroup = getElementMap().getElementValueAsInt("ra_group_num", true);

        String remoteSymID = getElementMap().getElementValue("remote_symid");

        // Parse the (optional) group number of the remote director
        String remoteRaGroupNum = getElementMap().getElementValue("remote_ra_group_num");

        // The remote RA comes from the map filled by SymCfgDirectorRDFElementBuilder on SE 8.0 and
        // above, not from this element. The key concatenates the two strings the same way there,
        // so symid "000123" with group "5" gives "0001235". It finds an entry only if that element
        // ended first.
        String remoteRa = director.getRdfRemoteGroupNumToRemoteRAMap().get(remoteSymID+remoteRaGroupNum);

        Integer remoteRaGroup = null;
        // A missing or unparsable remote group number leaves remoteRaGroup null instead of failing
        // the entry.
        try {
            remoteRaGroup = getElementMap().getElementValueAsInt("remote_ra_group_num");
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug(getModel().getLogPrefix() + " Could not parse remote_ra_group value: " + getElementMap().getElementValue("remote_ra_group_num") + ".  Using NULL.");
            }
        }

        Integer remoteRaNum = null;
        // With no map entry, remoteRa is null. Parsing then throws, so remoteRaNum stays null and
        // no remote director id is derived.
        try {
            remoteRaNum = Integer.parseInt( remoteRa );
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug(getModel().getLogPrefix() + " Could not parse remote_ra value: " + remoteRa + ".  Using NULL.");
            }
        }

        String remoteDirectorIdent;

        if( remoteRaNum != null ) {
            remoteDirectorIdent = SymDirectorKey.extractDirectorIdentFromDirectorNum( Integer.parseInt( remoteRa ), director );
        } else {
            remoteDirectorIdent = null;
        }

        // The parent port must already have been set by the Port_Info builder before this element
        // ends.
        String localWWN = ((SymCfgDirectorPortElementBuilder) getParent()).getPort().getPortWWN();
        String remoteWWN;

        // The remote WWN is generated for port 0 of the remote director. If generation fails, the
        // connection is keyed with a null remote WWN.
        try {
            remoteWWN = DirectorUtils.generatePortWWN( remoteSymID, remoteDirectorIdent, 0 );
        } catch (DataSourceErrorException e) {
            remoteWWN = null;
        }

        // Entries with the same local WWN, groups and remote WWN share one connection, and the
        // setters below overwrite its remote details.
        SymmetrixRDFConnection remote = director.getOrCreateRemoteConnection( localWWN, localRaGroup, remoteWWN, remoteRaGroup );

        remote.setRemoteRa( remoteRa );
        remote.setRemoteSymId( remoteSymID );
        remote.setRemoteDirectorId( remoteDirectorIdent );
    }
}
