package com.seldania.sanscreen.acquisition.collect;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NavigableMap;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;

/**
 * An indexed set is a special set type which allows indexing of unique elements.
 * Each element is indexed (has one or more key), and can be retrieved based on one or more keys.
 * <p>
 * Generally speaking, an element can have several keys associated with it. Only one element is kept per key.
 * The <code>add()</code> method replaces an element already indexed with the same keys, without throwing an exception.
 * On the other hand, the <code>addUnique()</code> method will throw an exception if you attempt to add
 * duplicate elements. This forces the calling code to check for uniqueness first, if desired.
 *
 * @param <E> the element type
 */
public abstract class IndexedSet<E> extends AbstractSet<E> implements Set<E>, Serializable
{
	private static final long serialVersionUID = 8882106203551408995L;
	
	/**
	 * Keys are kept in Tuple order by the TreeMap, so iteration, first() and last() follow key
	 * order, not insertion order.
	 */
	protected final NavigableMap<Tuple, E> map = new TreeMap<>();

	/**
	 * Must return an equal key for equal elements, and the same key for an element for as long as
	 * it is stored; otherwise contains and remove miss it.
	 */
	protected abstract Tuple createKey(E node);

	@Override
	public int size()
	{
		return map.size();
	}

	@Override
	public boolean contains(Object node)
	{
		// Membership is decided by key alone: a different instance with the same keys counts as
		// contained.
		return map.containsKey(createKey((E) node));
	}

	/**
	 * Adds an element to this indexed set. If an entry for that element (under the same key) already exists, then
	 * the entry is overwritten.
	 * @param e the element to add
	 * @return false if this very element instance was already stored under the same key, true otherwise
	 */
	@Override
	public boolean add(E e)
	{
		final E oldNode = map.put(createKey(e), e);
		// Identity check: replacing an element with an equal but distinct instance still returns
		// true.
		return oldNode != e;
	}

	/**
	 * Adds an element to this indexed set. If an entry for that element (under the same key) already exists, then
	 * an exception is thrown.
	 * @param e the element to be added to the set
	 * @throws IllegalArgumentException if another element already has the same key
	 */
	public void addUnique(E e) throws IllegalArgumentException
	{
		final Tuple key = createKey(e);
		if (map.containsKey(key)) {
			throw new IllegalArgumentException("Already exists: " + e + " at " + key);
		} else {
			map.put(key, e);
		}
	}

	@Override
	public boolean remove(Object e)
	{
		return map.remove(createKey((E) e)) != null;
	}

	@Override
	public void clear()
	{
		map.clear();
	}

	@Override
	public Iterator<E> iterator()
	{
		return map.values().iterator();
	}

	@Override
	public boolean retainAll(Collection<?> c)
	{
		if (c.size() == 0) { final boolean changed = !map.isEmpty(); map.clear(); return changed; }
		Collection<Tuple> retainedKeys = new ArrayList<>(c.size());
		// Keys for the retained objects are built with this set's suppliers, so every object in c
		// must be usable as an E.
		for (Object obj : c) retainedKeys.add(createKey((E) obj));
		return map.keySet().retainAll(retainedKeys);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this) return true;
		// Any Set may be compared; since other.contains is used, another IndexedSet compares by
		// key.
		if (obj instanceof Set) {
			final Collection<E> values = map.values();
			final Set<?> other = (Set<?>) obj;
			if (other.size() == values.size()) {
				for (final E e : values) {
					if (!other.contains(e)) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		int h = 0;
		for (final E e : map.values()) {
			// Summing matches the Set hashCode contract; null elements add zero.
			if (e != null) h += e.hashCode();  // just a plain sum of all elements hash code
		}
		return h;
	}
	
	/**
	 * Returns the first element in this indexed set.
	 * @throws NoSuchElementException if the set is empty 
	 */
	public E first()
	{
		if (isEmpty()) throw new NoSuchElementException();
		// Lowest key, not the first element added.
		return map.firstEntry().getValue();
	}

	/**
	 * Returns the last element in this indexed set.
	 * @throws NoSuchElementException if the set is empty 
	 */
	public E last()
	{
		if (isEmpty()) throw new NoSuchElementException();
		return map.lastEntry().getValue();
	}
}
