/*
 * Turns each port_record element into a SAN port on the model's Symmetrix instance. The six child
 * fields are collected by generic builders registered in the static map. endBuilder runs after the
 * base class has finished the element, reads the collected values by name, and creates and stores
 * a port only when a usable WWN is present. The remote-LUN builder later looks these ports up with
 * a key built from the Symmetrix key, the remote port WWN, the director and the port.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixSanPort;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Builder for the Symmetrix port_record element.
 *
 */
class SymSanPortRecordElementBuilder extends ElementBuilder<SymmetrixModelRoot> {


    /**
     * Factory implementation. Returns an instance of this builder, bound to given contour.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymSanPortRecordElementBuilder(parent, model, builders);
        }
    };


    /**
     * Builders for next level contour.
     */
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();


    static {
        // Map this builders to create appropriate child elements ...
        subBuilders.put("local_dir", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("local_port", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("vendor", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("array_id", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("lun_count", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("port_wwn", GenericElementBuilder.FACTORY_SYMM_MODEL);
    }


    SymSanPortRecordElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("port_record", model, parent, builders);
    }


    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }


    /**
     * The base endBuilder must run first, because the child values read below come from the
     * element map it completes.
     */
    @Override
    public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {

        // Call parent method
        super.endBuilder(builderKey, builderText);

        // Get data values as direct children
        ElementValueMap attributeMap = this.getElementMap();
        // A null result here fails the check below, so the whole record is skipped and no port is
        // created.
        String port_wwn = attributeMap.getElementValue("port_wwn", false);

        // Filter out "unknown" wwn values
        if (port_wwn != null && !"0000000000000000".equals(port_wwn)) {
            // An all-zero WWN counts as unknown and is skipped as well. The director, port and
            // vendor values are read only after that check and are passed on as returned, with no
            // null check.
            String local_dir = attributeMap.getElementValue("local_dir", false);
            String local_port = attributeMap.getElementValue("local_port", false);
            String vendor = attributeMap.getElementValue("vendor", false);
            // The port goes on the Symmetrix instance held by the model this builder was created
            // with.
            SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
            // Creating the port and storing it are separate steps. Only after the add below can
            // the remote-LUN builder find the port in the SAN port collection.
            SymmetrixSanPort sanPort = symmetrix.createSymmetrixSanPort(port_wwn, local_dir, local_port, vendor);
            symmetrix.getSymSanPortInfo().add(sanPort);
        }

    }


}
