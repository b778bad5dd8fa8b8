package com.seldania.sanscreen.acquisition.schema;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * A map of {@link XMLNode}s. This map enforces that the {@link XMLNode} being added has the expected parent and key.
 * This also enforces that a {@link Key} cannot be null.
 *
 * @param <P> The parent type.
 * @param <K> The {@link Key} type.
 * @param <N> The {@link XMLNode} type.
 */
public class NodeMap<P, K extends Key, N extends XMLNode> implements Map<K, N>, Iterable<N> {

    /**
     * The TreeMap orders nodes by the key's compareTo. Iteration, firstValue and lastValue all
     * follow that order, so keys must be mutually comparable.
     */
    private final P parent;
    private final TreeMap<K, N> map = new TreeMap<>();

    protected NodeMap(P parent) {
        this.parent = parent;
    }

    public P getParent() {
        return parent;
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        // True only when the node stored under the value's own key equals it. Non-XMLNode values
        // always give false.
        return (value instanceof XMLNode) && value.equals(get(((XMLNode) value).getKey()));
    }

    @Override
    public N get(Object key) {
        return map.get(key);
    }

    @Override
    @Deprecated
    public N put(K key, N node) {
        validateEntry(key, node);
        return map.put(key, node);
    }

    @Override
    @Deprecated
    public N putIfAbsent(K key, N node) {
        validateEntry(key, node);
        return map.putIfAbsent(key, node);
    }

    /**
     * Puts all values into this map by using their keys provided by {@link XMLNode#getKey()}.
     *
     * @param m The map containing entries to be added to this map.
     * @throws NullPointerException If a value of m is null.
     */
    @Override
    @Deprecated
    public void putAll(Map<? extends K, ? extends N> m) {
        // The keys of m are ignored. Each value is filed under its own getKey().
        addAll(m.values());
    }

    /**
     * The key must be the very instance returned by node.getKey(), compared by identity rather
     * than equals. The node's parent must be the same instance this map was built with. Both
     * checks run before the map changes.
     */
    protected void validateEntry(K key, N node) throws NullPointerException, IllegalArgumentException {
        Objects.requireNonNull(key);
        Objects.requireNonNull(node);
        if (node.getParent() != parent) {
            throw new IllegalArgumentException("Node parent does not match map parent");
        }
        if (node.getKey() != key) {
            throw new IllegalArgumentException("Node key and key do not match");
        }
    }

    @Override
    public N remove(Object key) {
        return map.remove(key);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Set<K> keySet() {
        return map.keySet();
    }

    @Override
    public Collection<N> values() {
        return map.values();
    }

    @Override
    public Set<Entry<K, N>> entrySet() {
        return map.entrySet();
    }

    @Override
    public Iterator<N> iterator() {
        return map.values().iterator();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        // Delegates to the TreeMap, so parent is ignored and any Map with equal entries compares
        // equal.
        if (!(o instanceof Map)) {
            return false;
        }
        return map.equals(o);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    /**
     * Adds a node to this map if its key doesn't already exist.
     *
     * @param node The node to be added to this map with respect to its {@link Key}.
     * @throws IllegalArgumentException the node key already exists.
     */
    public void addUnique(N node) throws IllegalArgumentException {
        // The add below replaces existing entries, so uniqueness rests entirely on this check.
        if (map.containsKey(node.getKey())) {
            throw new IllegalArgumentException("Node already exists: " + node.getKey());
        }
        add(node);
    }

    /**
     * Adds a node to this map unless a node with the same {@link Key} is already present.
     *
     * @param node The node to be added to this map with respect to its {@link Key}.
     * @return true if the node did not already exist.
     */
    public boolean addIfAbsent(N node) {
        N oldNode = putIfAbsent((K) node.getKey(), node);
        return oldNode == null;
    }

    /**
     * Adds a node to this map, replacing any existing node with the same {@link Key}.
     *
     * @param node The node to be added to this map with respect to its {@link Key}.
     * @return true unless the same node instance was already stored under its key.
     */
    public boolean addReplace(N node) {
        N oldNode = put((K) node.getKey(), node);
        // Compared by identity. Re-adding the stored instance returns false, while a different
        // node with an equal key returns true.
        return oldNode != node;
    }

    /**
     * Adds this node with respect to its {@link XMLNode#getKey()}. This replaces the node with the same {@link Key}.
     *
     * @return the result of {@link #addReplace}.
     */
    public boolean add(N node) {
        return addReplace(node);
    }

    /**
     * Adds all given nodes to this map using {@link #add}.
     *
     * @param c the nodes to be put in this map using the nodes keys. The collection cannot have a null element.
     * @throws NullPointerException If any node in this collection is null.
     */
    public boolean addAll(Collection<? extends N> c) {
        boolean result = false;
        for (N odataNode : c) {
            // Non-short-circuit OR, so every node is added even after result becomes true.
            result |= add(odataNode);
        }
        return result;
    }

    /**
     * Gets the first node given the {@link Key}s compare implementation.
     *
     * @return The first node in this map or null if the map is empty.
     */
    public N firstValue() {
        return map.isEmpty() ? null : map.firstEntry().getValue();
    }

    /**
     * Gets the last node given the {@link Key}s compare implementation.
     *
     * @return The last node in this map or null if the map is empty.
     */
    public N lastValue() {
        return map.isEmpty() ? null : map.lastEntry().getValue();
    }

}
