/*
 * Supplies the shared state and do-nothing defaults for builders of elements below the root.
 * Subclasses override only the callbacks they need. The nested EmptyConfigObjectBuilder uses every
 * default except start, which only logs, so an unknown element and its children produce nothing.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Collections;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base of the builders of the elements below the root: holds the parent builder, the model root
 * and the builder stack; registers no child builders and does nothing at the start or end of its
 * element.
 */
abstract class ConfigObjectBuilderBase implements Builder {
    /**
     * Not final, because setParent can re-link the builder after construction.
     */
    private Builder parent;
    private final IbmSvcRoot modelRoot;
    /**
     * One stack shared by all builders, handed down from parent to child. Protected, so subclasses
     * can reach it.
     */
    protected final Stack<Builder> builders;

    ConfigObjectBuilderBase(Builder parent, IbmSvcRoot modelRoot, Stack<Builder> builders) {
        this.parent = parent;
        this.modelRoot = modelRoot;
        this.builders = builders;
    }

    @Override
    public Map<String, ConfigObjectBuilderFactory> getSubBuilders() {
        // Returns an immutable empty map, so no child element has a factory and nothing should try
        // to add one.
        return Collections.emptyMap();
    }

    @Override
    public void startConfigElement(String elementName, Attributes atts) throws DataSourceErrorException, SchemaException {
    }

    @Override
    public void endConfigElement(String elementName) throws DataSourceErrorException, SchemaException, SAXException {
    }

    @Override
    public IbmSvcRoot getModelRoot() {
        return modelRoot;
    }

    @Override
    public Builder getParent() {
        return parent;
    }

    @Override
    public void setParent(Builder parent) {
        this.parent = parent;
    }

    /**
     * Builder of an element that no builder is registered for: the element and all its children
     * are skipped.
     */
    static class EmptyConfigObjectBuilder extends ConfigObjectBuilderBase {
        private static final Logger logger = Logger.getLogger(EmptyConfigObjectBuilder.class);
        /**
         * Kept for logging, because the name passed to startConfigElement is ignored.
         */
        private final String elementName;

        EmptyConfigObjectBuilder(String elementName, Builder parent, IbmSvcRoot modelRoot, Stack<Builder> builders) {
            super(parent, modelRoot, builders);
            this.elementName = elementName;
        }

        @Override
        public void startConfigElement(String elementName, Attributes atts) {
            // Logged at debug level only, so skipped elements leave no trace at higher log levels.
            logger.debug("Skipping element " + this.elementName);
        }
    }
}
