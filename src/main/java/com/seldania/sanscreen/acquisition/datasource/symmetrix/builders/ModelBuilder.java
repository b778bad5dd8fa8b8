/*
 * Contract between the SAX handler and the element builders: the handler calls startBuilder when
 * an element opens and endBuilder with its text when it closes. It asks the current builder which
 * factory, if any, builds each child, and whether that child is switched on.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.BaseModelRoot;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Map;

import org.xml.sax.Attributes;

public interface ModelBuilder<T extends BaseModelRoot>
{
    public void startBuilder(String builderKey, Attributes atts) throws SchemaException, DataSourceErrorException;

    public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException;

    public ModelBuilder<T> getParent();

    public void setParent(ModelBuilder<T> parent);

    public T getModel();

    public Map<String, ModelBuilderFactory<T>> getModelSubBuilders();

    public boolean isSubBuilderActive(String subBuilderKey);

    public void deactivateSubBuilder(String subBuilderKey);

    public void activateSubBuilder(String subBuilderKey);
}
