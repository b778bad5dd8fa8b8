/*
 * Creates a builder for one element, given its parent, the shared stack and the root model.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders;

import com.seldania.sanscreen.acquisition.schema.BaseModelRoot;

import java.util.Stack;

public interface ModelBuilderFactory<T extends BaseModelRoot>
{
    public ModelBuilder<T> create(ModelBuilder<T> parent, Stack<ModelBuilder<T>> builders, T rootModel);
}
