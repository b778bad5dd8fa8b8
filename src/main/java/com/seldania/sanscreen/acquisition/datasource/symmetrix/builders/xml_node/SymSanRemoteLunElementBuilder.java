/*
 * Attaches each remote_lun element to an existing SAN port as a remote LUN. The child fields are
 * gathered by generic builders. When the element ends, endBuilder combines them with the remote
 * port WWN held by the enclosing Symmetrix builder, builds a port key, and looks the port up in
 * the Symmetrix instance's SAN port collection. The port must already be there, so the port_record
 * data has to be built into the same model first. A LUN with no matching port is logged and
 * dropped.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixRemoteLun;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixSanPort;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * Builder for the Symmetrix remote LUN elements.
 *
 */
class SymSanRemoteLunElementBuilder extends ElementBuilder<SymmetrixModelRoot> {


    /**
     * Used only to report remote LUNs whose SAN port cannot be found.
     */
    private static final Logger logger = Logger.getLogger(SymSanRemoteLunElementBuilder.class);


    /**
     * Factory implementation. Returns an instance of this builder, bound to given contour.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymSanRemoteLunElementBuilder(parent, model, builders);
        }
    };


    /**
     * Builders for next level contour.
     */
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();


    static {
        // Map this builders to create appropriate child elements ...
        subBuilders.put("incomplete", GenericElementBuilder.FACTORY_SYMM_MODEL);
        // Every child is a plain value element handled by the same generic factory; endBuilder
        // reads five of them by name.
        subBuilders.put("controller", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("reserved", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("thin_dev", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("sym_dev", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("local_dir", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("local_port", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("state", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("emulation", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("block_size", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("mbs", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("lun_number", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("device_number", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("lun_wwn", GenericElementBuilder.FACTORY_SYMM_MODEL);
    }


    SymSanRemoteLunElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("remote_lun", model, parent, builders);
    }


    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }


    /**
     * At the end of the remote_lun element, add the remote LUN to its matching SanPort
     */
    @Override
    public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {

        // Call parent method
        super.endBuilder(builderKey, builderText);

        // Get data values as direct children
        ElementValueMap attributeMap = this.getElementMap();

        // The cast requires this builder to sit directly under
        // SymSanLunSymmetrixRootElementBuilder; under any other parent it throws
        // ClassCastException.
        SymSanLunSymmetrixRootElementBuilder parent = (SymSanLunSymmetrixRootElementBuilder) getParent();

        String local_dir = attributeMap.getElementValue("local_dir", false);
        String local_port = attributeMap.getElementValue("local_port", false);
        String lun_number = attributeMap.getElementValue("lun_number", false);
        String device_number = attributeMap.getElementValue("device_number", false);
        String lun_wwn = attributeMap.getElementValue("lun_wwn", false);
        // Read when this element ends, so it holds the last remote_port_wwn that ended earlier in
        // the same Symmetrix element, or null if none did.
        String remotePortWwn = parent.getRemotePortWwn();

        SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();

        // All four parts must equal those of the key the port was stored under. For example, a LUN
        // whose local_port differs from the port_record's value finds no port.
        SymmetrixSanPort.SymSanPortKey key = new SymmetrixSanPort.SymSanPortKey(symmetrix.getKey(),remotePortWwn,local_dir,local_port);

        SymmetrixSanPort sanPort = symmetrix.getSymSanPortInfo().get(key);
        // A missing port is not treated as an error. The warning names the key, and endBuilder
        // returns normally without creating the LUN.
        if (sanPort == null) {
            logger.warn("Unable to find Symmetrix SAN port for " + key + ". This port will be skipped.");
            return;
        }

        // The new LUN carries the remote port WWN, device number, director, port and LUN number.
        // It is not linked to the port until addSymmetrixRemoteLun runs below.
        SymmetrixRemoteLun remoteLun = sanPort.createSymmetrixRemoteLun(remotePortWwn, device_number, local_dir, local_port,
                    lun_number);
        // lun_wwn is optional. When present it is stored in upper case, so 60000970abc becomes
        // 60000970ABC; when absent the LUN keeps no WWN from this element.
        if (lun_wwn != null) {
            remoteLun.setLunWwn(lun_wwn.toUpperCase());
        }
        sanPort.addSymmetrixRemoteLun(remoteLun);
    }
}
