/*
 * Turns one Port entry under a device's Front_End into a front-end mapping on that device. When
 * the element closes, meta member devices and unknown director types are skipped. For a fibre
 * channel director with numeric lun and tid, the director is looked up on the Symmetrix instance,
 * and the device's mapping for that lun, director and port is fetched or created and given the
 * tid. Other known director types produce no mapping.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymDirectorKey;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceFrontEndMap;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;

class SymDevFrontEndPortElementBuilder extends ElementBuilder<SymmetrixModelRoot> {
    private static final Logger logger = Logger
        .getLogger(SymDevFrontEndPortElementBuilder.class);

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {

        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                Stack<ModelBuilder<SymmetrixModelRoot>> builderStack, SymmetrixModelRoot model) {
            return new SymDevFrontEndPortElementBuilder(parent, model, builderStack);
        }
    };
    /**
     * All five child names go to the generic element builder, and endBuilder reads their values
     * back from the element map by the same names.
     */
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    static {
        subBuilders.put("director_type", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("director", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("port", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("lun", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("tid", GenericElementBuilder.FACTORY_SYMM_MODEL); 
    }
    
    /**
     * Prefixed to lun and tid only in the numeric check, so that values written in hexadecimal
     * digits without a prefix still pass it.
     */
    private static final String HEXSTART = "0x";
    
    SymDevFrontEndPortElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, 
        Stack<ModelBuilder<SymmetrixModelRoot>> builderStack) {
        super("Port", model, parent, builderStack);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String name, String text) throws DataSourceErrorException, SchemaException {
        super.endBuilder(name, text);
        
        // Reads the device through the Front_End parent, which in turn takes it from the Device
        // builder.
        SymmetrixBaseDevice device = ((SymDevFrontEndElementBuilder) this.getParent()).getDevice();
        ElementValueMap attributeMap = this.getElementMap();
        
        // Stop if a meta member device
        if (SymmetrixBaseDevice.MetaType.Member == device.getMetaType()) {
            return;
        }
        
        String directorTypeStr = attributeMap.getElementValue("director_type");
        SymmetrixDirector.Type directorType = SymmetrixDirector.Type.reverseLookup(directorTypeStr);
        // Any director type text that reverseLookup maps to UNKNOWN ends processing, with a
        // warning that names the device's UUID.
        if (directorType == SymmetrixDirector.Type.UNKNOWN) {
            logger.warn("Unknown Director Type for device " + device.getUuid());
            return;
        } else if (directorType == SymmetrixDirector.Type.FIBRE_CHANNEL) { 
            // For example, lun 1A fails the plain check but 0x1A passes, and lun 10 passes the
            // plain check. A value such as G1 fails both forms, so no mapping is made and nothing
            // is logged.
            String lunStr = attributeMap.getElementValue("lun", true);
            String tidStr = attributeMap.getElementValue("tid", true);
            // Both lun and tid must be numeric in order to create the front end mapping
            if (lunStr != null && tidStr != null && 
                (NumberUtils.isNumber(lunStr) || NumberUtils.isNumber(HEXSTART + lunStr)) && 
                (NumberUtils.isNumber(tidStr) || NumberUtils.isNumber(HEXSTART + tidStr))) {
                // These attributes are mandatory
                String directorSymbolic = attributeMap.getElementValue("director", true);
                // The port number is parsed as decimal, so a port text that is not decimal throws
                // NumberFormatException out of endBuilder.
                int portNum = Integer.parseInt(attributeMap.getElementValue("port", true));
                // lun and tid are parsed in base 16 whichever form passed the check above: 1A
                // gives 26, and 10 gives 16, not ten.
                int lun = Integer.parseInt(attributeMap.getElementValue("lun", true), 16);
                int tid = Integer.parseInt(attributeMap.getElementValue("tid", true), 16);
               
                // Hook up the device to the frontend storage controller
                SymDirectorKey dirKey = SymDirectorKey.createReferenceKeyFromTypeAndSymbolic(
                        getModel().getSymmetrixInstance().getKey(),
                        directorType,
                        directorSymbolic);
                // The director must already be registered on the instance under this key, because
                // its key is read back for the mapping on the next line.
                SymmetrixDirector director = getModel().getSymmetrixInstance().getDirectors().get(dirKey);

                // The cast to SymmetrixDevice is needed because getOrCreateMap is called on that
                // type. The tid is then set on whichever mapping the call returns.
                SymmetrixDeviceFrontEndMap mapping = ((SymmetrixDevice)device).getOrCreateMap(lun, director.getKey(), portNum, null);
                mapping.setTid(tid);
            }
        }
    }
}
