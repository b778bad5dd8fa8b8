/*
 * Non-root node tied to a required parent; the root is found by walking the parent chain up to the
 * XmlRootNode, which supplies the shared marshalling cache.
 */
package com.seldania.sanscreen.acquisition.schema2;

import java.io.Serializable;

public abstract class XmlChildNode<P extends XmlNode> extends XmlNode implements ChildNode<P>, Serializable
{

    private static final long serialVersionUID = -141515430892672024L;
    private final P parent;

    protected XmlChildNode(final String name, final P parent) {
        super(name);
        if (parent == null) {
            throw new NullPointerException("parent is null");
        }
        this.parent = parent;
    }

    @Override
    public P getParent()
    {
        return parent;
    }

    @Override
    protected XmlRootNode getRootNode()
    {
        // The recursion ends at the XmlRootNode, which returns itself.
        return parent.getRootNode();
    }
}
