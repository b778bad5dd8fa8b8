/*
 * Base for the builders that a SAX handler pushes and pops as XML elements open and close. Each
 * builder checks that the start and end tags it receives match its expected element name, unless
 * it was created with the generic key. It holds the shared model, the shared builder stack, its
 * parent and its own set of switched-off child keys. Subclasses supply the map from child element
 * names to factories, while EmptyBuilder stands in for elements that have no factory and borrows
 * the map of its nearest real ancestor.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.BaseModelRoot;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.xml.sax.Attributes;

public abstract class BaseModelBuilder<T extends BaseModelRoot> implements ModelBuilder<T>
{
    private final T model;

    private ModelBuilder<T> parent;

    private final Stack<ModelBuilder<T>> builders;

    private final String expectedElement;

    /**
     * Child element names this builder has switched off; only this builder's own set is consulted,
     * so deactivating a key here leaves siblings and ancestors unchanged.
     */
    private final Set<String> inactiveSubBuilders;
    
    public static final String GENERIC_BUILDER_KEY = "GenericSymBuidlerKey";

    protected BaseModelBuilder(final String expectedElement, T model, final ModelBuilder<T> parent,
            final Stack<ModelBuilder<T>> builders)
    {
        this.parent = parent;
        this.builders = builders;
        this.expectedElement = expectedElement;
        this.model = model;
        this.inactiveSubBuilders = new HashSet<String>();
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    @Override
    public void startBuilder(final String builderKey, final Attributes atts)
            throws SchemaException, DataSourceErrorException
    {
        // a builder registered with the generic key accepts any element
        if (expectedElement.equals(builderKey) || GENERIC_BUILDER_KEY.equals(expectedElement)) {
          
           
            // Ok
        }
        else
        {
            // Unchecked, so it passes the handler's DataSourceErrorException and SchemaException
            // catches and ends the parse directly; for example, a builder expecting Device fails
            // on a start tag Port unless it holds the generic key.
            throw new RuntimeException("Element '" + builderKey + "' is invalid. Only '" + this.expectedElement
                    + "' element is allowed");
        }
    }

    @Override
    public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException
    {
        if (builderKey.equals(this.expectedElement) || GENERIC_BUILDER_KEY.equals(expectedElement))
        {
            // Ok
        }
        else
        {
            throw new RuntimeException("End element (" + builderKey + ") does not match start element ("
                    + this.expectedElement + ")");
        }
    }
    
    public static class EmptyBuilder<T extends BaseModelRoot> extends BaseModelBuilder<T>
    {
      public EmptyBuilder(String expectedElement, T model, ModelBuilder<T> parent, Stack<ModelBuilder<T>> builders)
      {
        super(expectedElement, model, parent, builders);
      }
      
      @Override
      public void startBuilder(String builderKey, Attributes atts) throws SchemaException,
          DataSourceErrorException
      {
        super.startBuilder(builderKey, atts);
      }

      @Override
      public Map<String, ModelBuilderFactory<T>> getModelSubBuilders()
      {
        // Resolved through getParent, so children of an unrecognized element are still matched
        // against the factories of the closest ancestor that is not an EmptyBuilder.
        return getParent().getModelSubBuilders();
      }
    }

    @Override
    public final T getModel()
    {
        return this.model;
    }

    public final Stack<ModelBuilder<T>> getBuilders()
    {
        return this.builders;
    }

    @Override
    public final void setParent(ModelBuilder<T> parent)
    {
        this.parent = parent;
    }

    @Override
    public final ModelBuilder<T> getParent()
    {
      // The parent's own getParent applies the same rule, so a chain of several empty builders is
      // skipped up to the first real ancestor, or null.
      if (parent instanceof EmptyBuilder)
      {
        return parent.getParent();
      }
      return parent;
    }
    
    @Override
    public void deactivateSubBuilder(String subBuilderKey)
    {
        inactiveSubBuilders.add(subBuilderKey);
    }

    @Override
    public void activateSubBuilder(String subBuilderKey)
    {
        inactiveSubBuilders.remove(subBuilderKey);
    }
    
    @Override
    public boolean isSubBuilderActive(String subBuilderKey)
    {
        // A key counts as active until deactivated; an EmptyBuilder starts with an empty set, so
        // it reports every key active whatever its ancestors have switched off.
        return !inactiveSubBuilders.contains(subBuilderKey);
    }
    
    @Override
    public abstract Map<String, ModelBuilderFactory<T>> getModelSubBuilders();
}
