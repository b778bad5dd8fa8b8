/*
 * Handles one object element of the configuration backup in three steps. When the element opens, a
 * fresh ConfigurationObject is created from its type attribute. Each property child then adds one
 * name/value pair to that object through the parent link. When the element closes, the object goes
 * to the handler registered for its type. The handler table and the child factory table are static
 * and shared by every instance, while the object under construction belongs to one instance. Types
 * without a handler are only logged and produce no model objects.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

/**
 * Builder of an {@code <object type="...">} element of the configuration backup. Its
 * {@code <property name="..." value="..."/>} children fill a {@link ConfigurationObject}, which is
 * handed at the end of the element to the handler of its type. Objects of other types are skipped.
 */
class ConfigObjectBuilder extends ConfigObjectBuilderBase {
    private static final Logger logger = Logger.getLogger(ConfigObjectBuilder.class);

    /**
     * Filled once during class initialisation and only read afterwards. Lookups are exact and
     * case-sensitive, so "Node" would not match "node".
     */
    private static final Map<String, ConfigurationObjectHandler> handlers = new HashMap<>();
    static {
        // "cluster" and "system" map to the same handler class, as do "clusterip" and "systemip",
        // so either spelling of the type is handled the same way.
        handlers.put("cluster", new IbmSvcClusterHandler());
        handlers.put("system", new IbmSvcClusterHandler());
        handlers.put("clusterip", new IbmSvcClusterIPHandler());
        handlers.put("systemip", new IbmSvcClusterIPHandler());
        handlers.put("node", new IbmSvcNodeHandler());
        handlers.put("controller", new IbmSvcControllerHandler());
        handlers.put("enclosure", new IbmSvcEnclosureHandler());
        handlers.put("drive", new IbmSvcDriveHandler());
        handlers.put("mdisk", new IbmSvcMDiskHandler());
        handlers.put("mdiskgrp", new IbmSvcMDiskGroupHandler());
        handlers.put("vdisk", new IbmSvcVDiskHandler());
        handlers.put("vdiskaccess", new IbmSvcVDiskAccessHandler());
        handlers.put("vdiskhostmap", new IbmSvcVDiskHostMapHandler());
        handlers.put("host", new IbmSvcHostHandler());
        handlers.put("portfc", new IbmSvcPortFcHandler());
        handlers.put("fcmap", new IbmSvcFlashCopyMapHandler());
        handlers.put("rcrelationship", new IbmSvcMirrorRelationshipHandler());
    }

    /**
     * Only the "property" child has a factory here. The constructor reference fits
     * ConfigObjectBuilderFactory because PropertyBuilder takes the same three arguments.
     */
    private static final Map<String, ConfigObjectBuilderFactory> subBuilders =
            Collections.singletonMap("property", PropertyBuilder::new);

    /**
     * Set when the element opens, filled by property children, and read when it closes.
     * endConfigElement therefore depends on startConfigElement having run first.
     */
    private ConfigurationObject configurationObject;

    ConfigObjectBuilder(Builder parent, IbmSvcRoot modelRoot, Stack<Builder> builders) {
        super(parent, modelRoot, builders);
    }

    @Override
    public Map<String, ConfigObjectBuilderFactory> getSubBuilders() {
        return subBuilders;
    }

    @Override
    public void startConfigElement(String elementName, Attributes atts) {
        // A missing type attribute gives a null type. HashMap.get(null) then returns null at the
        // end, so such an object is only logged.
        configurationObject = new ConfigurationObject(atts.getValue("type"));
    }

    @Override
    public void endConfigElement(String elementName) throws DataSourceErrorException {
        ConfigurationObjectHandler handler = handlers.get(configurationObject.getType());
        if (handler == null) {
            logger.debug("No handler for object type " + configurationObject.getType());
            return;
        }
        // Exceptions from the handler propagate to the caller, ending this element's processing.
        handler.handleObject(configurationObject, getModelRoot());
    }

    /**
     * The factory that a parent builder registers for object elements. Each element gets a new
     * builder, so objects never share state.
     */
    static class ConfigObjectFactory implements ConfigObjectBuilderFactory {
        @Override
        public Builder create(Builder parent, IbmSvcRoot modelRoot, Stack<Builder> builders) {
            return new ConfigObjectBuilder(parent, modelRoot, builders);
        }
    }

    /**
     * Builder of a {@code <property>} element: adds its value to the object of the parent builder.
     */
    private static class PropertyBuilder extends ConfigObjectBuilderBase {
        PropertyBuilder(Builder parent, IbmSvcRoot modelRoot, Stack<Builder> builders) {
            super(parent, modelRoot, builders);
        }

        /**
         * Casts the parent to reach its configuration object, so this builder must be created with
         * a ConfigObjectBuilder as its parent. A repeated property name appends another value
         * rather than replacing the first.
         */
        @Override
        public void startConfigElement(String elementName, Attributes atts) {
            ((ConfigObjectBuilder) getParent()).configurationObject.addPropertyValue(atts.getValue("name"), atts.getValue("value"));
        }
    }
}
