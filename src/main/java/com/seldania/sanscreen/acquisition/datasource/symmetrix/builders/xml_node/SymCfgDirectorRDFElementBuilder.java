package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.CommonUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DirectorUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymDirectorKey;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector;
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
 * Creates SymmetrixRDFConnection objects for each RDF connection of a director node in XML DOM tree and adds
 * it to the given SymmetrixRDFDirector model.
 */
class SymCfgDirectorRDFElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

    private static final Logger logger = Logger.getLogger( SymCfgDirectorInfoElementBuilder.class );

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                                                        Stack<ModelBuilder<SymmetrixModelRoot>> builders,
                                                        SymmetrixModelRoot model ) {
            return new SymCfgDirectorRDFElementBuilder( parent, model, builders );
        }
    };
    
    SymCfgDirectorRDFElementBuilder( ModelBuilder<SymmetrixModelRoot> parent,
                                  SymmetrixModelRoot model,
                                  Stack<ModelBuilder<SymmetrixModelRoot>> builders ) {
        super( "RDF", model, parent, builders);
    }

    private final static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
    
    static {
        // Read attributes that identify the RDF device and pair being represented
        subBuilders.put("ra_group_num", GenericElementBuilder.FACTORY_SYMM_MODEL );
        subBuilders.put("remote_ra", GenericElementBuilder.FACTORY_SYMM_MODEL );
        subBuilders.put("remote_symid", GenericElementBuilder.FACTORY_SYMM_MODEL );
        subBuilders.put("remote_ra_group_num", GenericElementBuilder.FACTORY_SYMM_MODEL );

        // Read some extra stuff used to identify the RDF director
        subBuilders.put("wwn_node_name", GenericElementBuilder.FACTORY_SYMM_MODEL );
    }

    /**
     * @return the set of child sub builders
     */
    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    /**
     * This is called at the end when this model builder has retired. Creates the RDF connection of an
     * online RDF director, or records the remote RA for later use.
     *
     * @param builderKey the name of the completed node that signals the end of this builder
     * @param builderText elements text parsed since this builder started
     */
    @Override
    public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
        super.endBuilder( builderKey, builderText );

        SymmetrixRDFDirector director = (SymmetrixRDFDirector) ((SymCfgDirectorElementBuilderInterface)getParent()).getDirector();

        // Only online RDF directors are processed; for any other director the element is ignored.
        if( SymmetrixDirector.Type.RDF == director.getTypeEnum() && "Online".equals(director.getStatus()) ) {

            // Read the global ra_group number.  Entries with a value of N/A are skipped.
            final String localRaGroupStr = getElementMap().getElementValue("ra_group_num");
            // A missing or N/A group number skips the entry before the int read could fail on it.
            if (localRaGroupStr != null && !"N/A".equals(localRaGroupStr) ) {
                // Read the ra_group_num as an int
                final Integer localRaGroup = getElementMap().getElementValueAsInt("ra_group_num", true);
                String remoteRa = getElementMap().getElementValue("remote_ra");
                String remoteSymID = getElementMap().getElementValue("remote_symid");


                // Before SE 8.0 the connection is built here from director-level values. From SE
                // 8.0 on, only the remote RA is recorded, for SymCfgDirectorPortRDFElementBuilder
                // to build the connection per port.
                if( !getModel().getSymmetrixInstance().isSE80AndAbove() ) {
                    // Parse the (optional) group number of the remote director
                    Integer remoteRaGroup = null;
                    try {
                        // The remote group number is optional; an unparsable value leaves it null.
                        remoteRaGroup = getElementMap().getElementValueAsInt("remote_ra_group_num");
                    } catch (Exception e) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(getModel().getLogPrefix() + " Could not parse remote_ra_group value: " + getElementMap().getElementValue("remote_ra_group_num") + ".  Using NULL.");
                        }
                    }

                    Integer remoteRaNum = null;
                    try {
                        // A missing or non-numeric remote_ra leaves remoteRaNum null, so no remote
                        // director id is derived.
                        remoteRaNum = Integer.parseInt(remoteRa);
                    } catch (Exception e) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(getModel().getLogPrefix() + " Could not parse remote_ra value: " + remoteRa + ".  Using NULL.");
                        }
                    }

                    String remoteDirectorIdent;

                    if (remoteRaNum != null) {
                        remoteDirectorIdent = SymDirectorKey.extractDirectorIdentFromDirectorNum(Integer.parseInt(remoteRa), director);
                    } else {
                        remoteDirectorIdent = null;
                    }

                    // Read the ra connection WWN_NODE_NAME
                    String localWWN = CommonUtils.formatWWN(getElementMap().getElementValue("wwn_node_name"));

                    // Without a node WWN, the director's port 0 supplies the local WWN, so that
                    // port must already exist.
                    if (localWWN == null) {
                        localWWN = director.getPortByNumber(0).getPortWWN();
                    }

                    String remoteWWN;

                    try {
                        // The remote WWN is generated for port 0 of the remote director. If
                        // generation fails, the connection uses a null remote WWN.
                        remoteWWN = DirectorUtils.generatePortWWN(remoteSymID, remoteDirectorIdent, 0);
                    } catch (DataSourceErrorException e) {
                        remoteWWN = null;
                    }

                    // Repeated entries with the same key reuse one connection, and the setters
                    // below overwrite its remote details.
                    SymmetrixRDFConnection remote = director.getOrCreateRemoteConnection(localWWN, localRaGroup, remoteWWN, remoteRaGroup);

                    remote.setRemoteRa(remoteRa);
                    remote.setRemoteSymId(remoteSymID);
                    remote.setRemoteDirectorId(remoteDirectorIdent);
                }
                else{
                    // Remember the remote RA by remote symid and remote group number
                    final String remoteRaGroup = getElementMap().getElementValue("remote_ra_group_num");
                    // With no remote_ra_group_num, Java concatenation appends "null" to the key.
                    // The port-level builder concatenates the same way, so the keys still match.
                    director.getRdfRemoteGroupNumToRemoteRAMap().put(remoteSymID+remoteRaGroup,remoteRa);
                }
            }
        }
    }
}
