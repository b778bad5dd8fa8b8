/*
 * Turns one Login element of an access-list logins record into an iSCSI login attached to a
 * director port. When the element opens, startBuilder reads the director, port, iscsi_name and
 * port_wwn values that the parent record builder has already collected, finds the director, and
 * then finds the port. The port is looked up first by a WWN key and, for serials accepted by
 * Utils.isVmax3OrPowerMaxSerialNumber that carry an iSCSI name, by port number instead. The port
 * found is kept in symmetrixPort. endBuilder then reads this element's own child values and adds a
 * login to that port only when the type is iSCSI and an originator name is present.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.Utils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.CommonUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DirectorUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixIscsiLogin;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixPort;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

class SymAccessListLoginsRecordLoginElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

    private static final Logger logger = Logger.getLogger(SymAccessListLoginsRecordLoginElementBuilder.class);
    /**
     * Creates a new builder for each Login element, so the symmetrixPort resolved in startBuilder
     * belongs to that one element and is not shared.
     */
    static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymAccessListLoginsRecordLoginElementBuilder(parent, model, builders);
        }
    };

    /**
     * Child elements whose text is collected by the generic builder, so that endBuilder can read
     * them back through getElementMap.
     */
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    static {
        subBuilders.put("originator_iscsi_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("type", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("ip_address", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("logged_in", GenericElementBuilder.FACTORY_SYMM_MODEL);
    }

    /**
     * Set in startBuilder; when it stays null, endBuilder ignores the whole element.
     */
    private SymmetrixPort symmetrixPort;

    SymAccessListLoginsRecordLoginElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> modelBuilders) {
        super("Login", model, parent, modelBuilders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void startBuilder(String builderKey, Attributes atts) throws SchemaException, DataSourceErrorException {

        // Under any other parent there is no record data to read, so symmetrixPort stays null and
        // the login is dropped.
        if (!(getParent() instanceof SymAccessListLoginsRecordElementBuilder)) {
            return;
        }
        SymAccessListLoginsRecordElementBuilder parentBuilder = (SymAccessListLoginsRecordElementBuilder) getParent();
        // These values come from the parent's element map, so the record's director and port
        // elements must already have been parsed when Login starts.
        String director = parentBuilder.getElementMap().getElementValue("director", true);

        // Whitespace is trimmed before parsing; a non-numeric port makes parseInt throw
        // NumberFormatException.
        int port = Integer.parseInt(parentBuilder.getElementMap().getElementValue("port", true).trim());
        SymmetrixDirector symmetrixDirector = DirectorUtils.lookupDirectorByRawId(getModel().getSymmetrixInstance(),
            director, false);
        // An unknown director only logs a warning; symmetrixPort stays null, so endBuilder adds
        // nothing.
        if (symmetrixDirector == null) {
            logger.warn(PackageContext.getLogPrefix() + " - Cannot find director with ID " + director);
            return;
        }

        String iscsiName = parentBuilder.getElementMap().getElementValue("iscsi_name", false);
        if (iscsiName != null) {
            iscsiName = iscsiName.trim();
        }

        // The WWN key is chosen in priority order: a port_wwn value formatted by CommonUtils, else
        // the trimmed iSCSI name, else a WWN generated from the array ID, the director and the
        // port number.
        String portWWN;
        if (parentBuilder.getElementMap().getElementValue("port_wwn", false) != null) {
            portWWN = CommonUtils.formatWWN(parentBuilder.getElementMap().getElementValue("port_wwn", false).trim());
        } else if (iscsiName != null) {
            portWWN = iscsiName;
        } else {
            portWWN = DirectorUtils.generatePortWWN(symmetrixDirector.getParent().getSymId(),
                director, port);
        }

        // Looks the port up by director key plus WWN; a miss leaves null.
        symmetrixPort = symmetrixDirector.getPorts().get(new SymmetrixPort.SymKey(symmetrixDirector.getKey(), portWWN));

        // For these serials the number-based lookup replaces the WWN result, even when that result
        // was a port. An iSCSI name already on the port is kept; it is filled in only when it is
        // "N/A" or empty.
        if (iscsiName != null && Utils.isVmax3OrPowerMaxSerialNumber(getModel().getSymmetrixInstance().getSymId())) {
            symmetrixPort = getVmax3PortByPortNumber(symmetrixDirector, port);
            if (symmetrixPort != null) {
                if ("N/A".equals(symmetrixPort.getIscsiName()) || StringUtils.isEmpty(symmetrixPort.getIscsiName())) {
                    symmetrixPort.setIscsiName(iscsiName);
                }
            }
        }

        // Only a warning here; endBuilder returns early on the null port.
        if (symmetrixPort == null) {
            logger.warn(PackageContext.getLogPrefix() + " - Cannot find director port with director ID " + director + " and port number " + port);
        }
    }

    @Override
    public void endBuilder(String builderKey, String builderText)
        throws DataSourceErrorException, SchemaException {
        // Returns before super.endBuilder, so the child values of an unresolved login are never
        // read.
        if (symmetrixPort == null) {
            return;
        }
        super.endBuilder(builderKey, builderText);

        String type = getElementMap().getElementValue("type", true);
        if (!"iSCSI".equals(type)) {
            // Only iSCSI logins are recorded.
            return;
        }

        // A missing or empty originator name produces no login.
        String iScsiName = getElementMap().getElementValue("originator_iscsi_name", true);
        if (iScsiName == null || iScsiName.length() == 0) {
            return;
        }

        // The login is appended only after its address and logged-in state are set. Originator
        // names are not checked for duplicates here, so each qualifying Login element adds one
        // entry.
        SymmetrixIscsiLogin symmetrixIscsiLogin = symmetrixPort.createSymmetrixIscsiLogin(iScsiName);
        symmetrixIscsiLogin.setIpAddress(getElementMap().getElementValue("ip_address", true));
        symmetrixIscsiLogin.setLoggedIn(getElementMap().getElementValue("logged_in", true));

        symmetrixPort.getSymmetrixIscsiLogins().add(symmetrixIscsiLogin);

    }

    /**
     * Tries the exact port number first. On a miss, and only if the director has ports, it retries
     * with the number offset by the smallest port number on the director. For example, with ports
     * 4, 5 and 6 a request for port 1 misses, the minimum is 4, and port 5 is returned. A director
     * with no ports yields null.
     */
    private SymmetrixPort getVmax3PortByPortNumber(SymmetrixDirector director, int portNumber) {
        SymmetrixPort port = director.getPortByNumber(portNumber);

        if (port == null && !director.getPorts().isEmpty()) {
            //on VMAX3 the port number is port number + lowest port number
            int minPortNumber = director.getPorts().values().iterator().next().getPortNumber();
            for (SymmetrixPort portFromDir : director.getPorts().values()) {
                if (portFromDir.getPortNumber() < minPortNumber) {
                    minPortNumber = portFromDir.getPortNumber();
                }
            }
            port = director.getPortByNumber(portNumber + minPortNumber);
        }

        return port;
    }
}
