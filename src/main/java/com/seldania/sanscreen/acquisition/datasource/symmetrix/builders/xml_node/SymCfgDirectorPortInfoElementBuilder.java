/*
 * Turns one Port_Info element into a SymmetrixPort on the director held by the parent builder,
 * once the element ends. Generic sub-builders read the child element values, and endBuilder reads
 * them back through attributeMap. The director's type decides the port identity: a formatted or
 * generated WWN, or, on some RDF and Gigabit Ethernet ports, the iSCSI IP address. The created
 * port is handed to the parent; if the parent still has no port afterwards, its Fibre_Flags
 * sub-builder is deactivated. The parent must be both a SymCfgDirectorElementBuilderInterface and
 * a SymCfgDirectorPortElementBuilder, since endBuilder casts it to each.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.Utils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.CommonUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DirectorUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixPort;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixRDFDirector;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

class SymCfgDirectorPortInfoElementBuilder extends ElementBuilder<SymmetrixModelRoot> {


    /**
     * Shared factory that creates one builder per Port_Info element; it passes the builder stack
     * and model to the constructor in swapped order.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot symmetrixModelRoot) {
            return new SymCfgDirectorPortInfoElementBuilder(parent, symmetrixModelRoot, builders);
        }
    };

    /**
     * Holds the values of this element's children and is returned by getElementMap; endBuilder
     * reads every port attribute from it.
     */
    private final ElementValueMap attributeMap = new ElementValueMap(getClass().getName());
    /**
     * Static and shared by all instances; each listed child element is read by the generic
     * builder, and any child not listed here is not captured.
     */
    private static final Map<String,ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
    static {
        subBuilders.put("port", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("port_wwn",GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("node_wwn",GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("iscsi_name",GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("iscsi_ip_addr", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("port_status", GenericElementBuilder.FACTORY_SYMM_MODEL);
    }

    // Element names that contain port information string values
    private static final String STR_PORT_NUM_ELEMENT_NAME = "port";
    private static final String STR_PORT_WWN_ELEMENT_NAME = "port_wwn";
    private static final String STR_NODE_WWN_ELEMENT_NAME = "node_wwn";

    SymCfgDirectorPortInfoElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super( "Port_Info", model, parent, builders );
    }

    /**
     * @return the element values read by this builder
     */
    @Override
    public ElementValueMap getElementMap() {
        return attributeMap;
    }

    /**
    * @return the set of all child sub builders
    */
    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    /**
     * Ends the current builder
     * @param element_name    The string name of the completed element that signals the end of this parser.
     * @param builderText    the text parsed since this builder started
     */
    @Override
    public void endBuilder(String element_name, String builderText ) throws DataSourceErrorException, SchemaException {
        super.endBuilder( element_name, builderText );
        assert( getParent() != null );
        // The director may be null. In that case nothing is built and Fibre_Flags is retired below.
        SymmetrixDirector director = ((SymCfgDirectorElementBuilderInterface)getParent()).getDirector();
        String portWWN = null;
        String nodeWWN = null;
        if( director != null ) {
            SymmetrixDirector.Type type = director.getTypeEnum();
            // Read before the switch because both WWN generation and setPortNumber need it.
            int portNum = attributeMap.getElementValueAsInt(STR_PORT_NUM_ELEMENT_NAME,true);
            String iscsiIpAddr = attributeMap.getElementValue("iscsi_ip_addr");
            String portStatus = attributeMap.getElementValue("port_status");
            switch( type ) {
                case SCSI:
                case FIBRE_CHANNEL:
                case FICON:
                case EDISK:
                case RDF:
                    String unformattedPortWWN = attributeMap.getElementValue( STR_PORT_WWN_ELEMENT_NAME );
                    // With no port_wwn element, a synthetic WWN is built from the array's sym id,
                    // the director's canonical id and the port number.
                    if( unformattedPortWWN == null )
                        portWWN = DirectorUtils.generatePortWWN( director.getParent().getSymId() ,director.getCanonicalId(), portNum );
                    else if( unformattedPortWWN.trim().equals("0000000000000000") || unformattedPortWWN.trim().equals("N/A") ) {
                        portWWN = type == SymmetrixDirector.Type.RDF ? (StringUtils.isNotEmpty(iscsiIpAddr)? iscsiIpAddr : null) : null;
                    } else {
                        portWWN = CommonUtils.formatWWN( unformattedPortWWN );
                    }
                    break;
                case GIG_E:
                    // For example, a VMAX3 or PowerMax array reporting iscsi_ip_addr with
                    // port_status "Offline" gives a null portWWN, so no port is created; any other
                    // array, or an empty IP, gets a generated WWN.
                    if(StringUtils.isNotEmpty(iscsiIpAddr) && Utils.isVmax3OrPowerMaxSerialNumber(getModel().getSymmetrixInstance().getSymId())) {//Set it only for VMAX3 or PowerMax arrays.
                        //Store IP address only if port is online.
                        portWWN =  "Online".equals(portStatus)? iscsiIpAddr: null;
                    } else {//Generate fake WWN
                        portWWN = DirectorUtils.generatePortWWN( director.getParent().getSymId() ,director.getCanonicalId(), portNum );
                    }
                    break;
                // Directors of any other type never get a port.
                default:
                    portWWN = null;
                    break;
            }
            if( portWWN != null ) {
                // Create the port and set its node wwn

                SymmetrixPort port = director.createPort(portWWN);
                // Node WWN defaults to the port identity, which Gigabit Ethernet ports keep as is.
                nodeWWN = portWWN;
                ((SymCfgDirectorPortElementBuilder)getParent()).setSymmetrixPort( port );
                // The port number is set only when the port is first added, so a port already
                // present in the director keeps its existing number.
                if( !director.getPorts().containsValue(port) ) {
                    director.getPorts().add(port);
                    port.setPortNumber(portNum);
                }
                if( type==SymmetrixDirector.Type.GIG_E ) {
                    port.setIscsiName( attributeMap.getElementValue("iscsi_name") );
                    port.setIscsiIpAddress( iscsiIpAddr );
                }
                else {
                    String unformattedNodeWWN = attributeMap.getElementValue( STR_NODE_WWN_ELEMENT_NAME );
                    // Node WWN precedence: a non-zero node_wwn element wins, then the RDF
                    // director's node name, then the port WWN; a non-RDF director with no usable
                    // node_wwn keeps the port WWN.
                    if( unformattedNodeWWN != null && !unformattedNodeWWN.trim().equals("0000000000000000")) {
                        nodeWWN = CommonUtils.formatWWN( unformattedNodeWWN );
                    }
                    else if( director instanceof SymmetrixRDFDirector ) {
                        // Use the RDF director's node WWN, falling back to the port WWN.
                        nodeWWN = ((SymmetrixRDFDirector)director).getWWNNodeName();
                        if( nodeWWN == null )
                            nodeWWN = portWWN;
                    }
                }
                port.setNodeWWN( nodeWWN );
            }
        }
        // getPort() is still null here when there is no director or no port identity could be derived.
        if( ((SymCfgDirectorPortElementBuilder)getParent()).getPort() == null ) {
            // assure that fibre flags builder gets retired
            getParent().deactivateSubBuilder( "Fibre_Flags" );
        }
    }

}
