/*
 * Node type that exposes its parent node, typed by the parent's class.
 */
package com.seldania.sanscreen.acquisition.schema2;

public interface ChildNode<P extends Node> extends Node {

    P getParent();

}
