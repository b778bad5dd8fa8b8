/*
 * Abstract base for model child elements; it only passes the element name and its required parent
 * to XmlChildNode.
 */
package com.seldania.sanscreen.acquisition.schema2;

public abstract class BaseModelChild<P extends XmlNode> extends XmlChildNode<P> {

    private static final long serialVersionUID = -5777937660183902544L;

    protected BaseModelChild(final String name, final P parent) {
        super(name, parent);
    }

}
