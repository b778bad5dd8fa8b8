package com.seldania.sanscreen.acquisition.collect;

import java.util.Objects;

/**
 * An indexed set that permits retrieval of elements using two {@code KeySupplier}s.
 * 
 * @param <E>  the element type
 * @param <T1> the type of the first key 
 * @param <T2> the type of the second key
 */
public class IndexedSet2<E, T1 extends Comparable<? super T1>, T2 extends Comparable<? super T2>> extends IndexedSet<E>
{
	/**
	 * Both keys together form the index: elements sharing only one of the two keys are stored
	 * separately.
	 */
	private final KeySupplier<E, T1> key1Supplier;
	private final KeySupplier<E, T2> key2Supplier;
	
	/**
	 * Constructor.
	 * 
	 * @param key1Supplier the first-key supplier
	 * @param key2Supplier the second-key supplier
	 * @throws NullPointerException if key1Supplier or key2Supplier is null
	 */
	public IndexedSet2(KeySupplier<E, T1> key1Supplier, KeySupplier<E, T2> key2Supplier)
	{
		this.key1Supplier = Objects.requireNonNull(key1Supplier);
		this.key2Supplier = Objects.requireNonNull(key2Supplier);
	}

	/**
	 * @param key1 the 1st key, as given by the first-key supplier
	 * @param key2 the 2nd key, as given by the second-key supplier
	 * @return the matching element, or null if not found
	 */
	public E get(T1 key1, T2 key2)
	{
		// Builds the same two-part Tuple as createKey(E), so lookups by keys find elements added
		// by value.
		return map.get(createKey(key1, key2));
	}

	/**
	 * @param key1 the 1st key, as given by the first-key supplier
	 * @param key2 the 2nd key, as given by the second-key supplier
	 * @return true iff an element matches the given keys
	 */
	public boolean contains(T1 key1, T2 key2)
	{
		return map.containsKey(createKey(key1, key2));
	}
	
	/**
	 * @param key1 the 1st key, as given by the first-key supplier
	 * @param key2 the 2nd key, as given by the second-key supplier
	 * @return the removed element, or null if not found
	 */
	public E remove(T1 key1, T2 key2)
	{
		return map.remove(createKey(key1, key2));
	}

	@Override
	protected Tuple createKey(E e)
	{
		// Both suppliers are called for every add, remove and contains; their keys must stay
		// stable while the element is stored.
		return createKey(key1Supplier.getKey(e), key2Supplier.getKey(e));
	}
	
	private Tuple createKey(T1 key1, T2 key2)
	{
		return new Tuple(key1, key2);
	}
}
