/*
 * The shared contract of the builders that turn the configuration-backup XML into the model. Each
 * builder is told when its element opens and closes, can reach the model root, and is linked to
 * its parent builder.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds the model from one XML element of the configuration backup. The root builder keeps a
 * stack of builders, one per open element; the builder of a child element comes from the factory
 * its parent registers under the child's name.
 */
interface Builder {
    /**
     * @return the factories of the builders of the child elements, by element name.
     */
    Map<String, ConfigObjectBuilderFactory> getSubBuilders();

    /**
     * Called when this builder's own element opens, with that element's attributes.
     */
    void startConfigElement(String elementName, Attributes atts) throws DataSourceErrorException, SchemaException;

    /**
     * Called when this builder's element closes, after all of its child elements have been
     * handled.
     */
    void endConfigElement(String elementName) throws DataSourceErrorException, SchemaException, SAXException;

    IbmSvcRoot getModelRoot();

    /**
     * The parent link lets a child builder reach its parent's state, as the property builder does.
     */
    Builder getParent();

    void setParent(Builder parent);
}
