/*
 * Base for sets of child nodes that belong to one parent node, fixed at construction. add rejects
 * any node whose getParent() is not that exact instance before the indexed set stores it.
 */
package com.seldania.sanscreen.acquisition.schema2.collect;

import com.seldania.sanscreen.acquisition.collect.IndexedSet;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;
import com.seldania.sanscreen.acquisition.schema2.XmlNode;

public abstract class NodeSet<N extends XmlChildNode<P>, P extends XmlNode> extends IndexedSet<N>
{
    private static final long serialVersionUID = -3887606364487173786L;

    private final P parent;

    public NodeSet(P parent)
    {
        this.parent = parent;
    }

    public P getParent()
    {
        return parent;
    }

    @Override
    public boolean add(N node)
    {
        // Reference comparison, not equals: a distinct parent that merely looks equal is rejected,
        // and a null node fails here with NullPointerException.
        if (node.getParent() != parent)
        {
            throw new IllegalArgumentException("Node parent does not match map parent");
        }

        return super.add(node);
    }
}
