/*
 * Holds a parent's child nodes in insertion order and accepts only nodes built for that exact
 * parent instance; iteration returns them in the order add accepted them.
 */
package com.seldania.sanscreen.acquisition.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Child nodes of one parent kept in the order they were added. Unlike {@link NodeMap} it has no
 * key type: nodes are neither looked up nor replaced by key.
 *
 * @param <P> The parent type.
 * @param <N> The {@link XMLNode} type.
 */
public class OrderedNodes<P, N extends XMLNode> implements Iterable<N> {

    private final P parent;
    private final List<N> nodes = new ArrayList<>();

    protected OrderedNodes(P parent) {
        this.parent = parent;
    }

    /**
     * Appends a node. Its parent must be the very instance this collection was built with.
     */
    public boolean add(N node) {
        Objects.requireNonNull(node);
        // Reference comparison, not equals, so a node whose parent merely equals this parent is
        // rejected. A null node fails earlier with NullPointerException, and duplicates are kept.
        if (node.getParent() != parent) {
            throw new IllegalArgumentException("Node parent does not match parent");
        }
        return nodes.add(node);
    }

    @Override
    public Iterator<N> iterator() {
        return nodes.iterator();
    }
}
