package com.seldania.sanscreen.acquisition.collect;

import java.util.Objects;

/**
 * An indexed set that permits retrieval of elements using three {@code KeySupplier}s.
 * 
 * @param <E>  the element type
 * @param <T1> the type of the first key 
 * @param <T2> the type of the second key
 * @param <T3> the type of the third key
 */
public class IndexedSet3<E, T1 extends Comparable<? super T1>, T2 extends Comparable<? super T2>, T3 extends Comparable<? super T3>> extends IndexedSet<E>
{
	/**
	 * All three keys together form the index: elements that differ in any one key are stored
	 * separately, and an element with all three keys equal replaces the stored one.
	 */
	private final KeySupplier<E, T1> key1Supplier;
	private final KeySupplier<E, T2> key2Supplier;
	private final KeySupplier<E, T3> key3Supplier;
	
	/**
	 * Constructor.
	 * 
	 * @param key1Supplier the first-key supplier
	 * @param key2Supplier the second-key supplier
	 * @param key3Supplier the third-key supplier
	 * @throws NullPointerException if key1Supplier, key2Supplier or key3Supplier is null
	 */
	public IndexedSet3(KeySupplier<E, T1> key1Supplier, KeySupplier<E, T2> key2Supplier, KeySupplier<E, T3> key3Supplier)
	{
		this.key1Supplier = Objects.requireNonNull(key1Supplier);
		this.key2Supplier = Objects.requireNonNull(key2Supplier);
		this.key3Supplier = Objects.requireNonNull(key3Supplier);
	}

	/**
	 * @param key1 the 1st key, as given by the first-key supplier
	 * @param key2 the 2nd key, as given by the second-key supplier
	 * @param key3 the 3rd key, as given by the third-key supplier
	 * @return the matching element, or null if not found
	 */
	public E get(T1 key1, T2 key2, T3 key3)
	{
		// Builds the same three-part Tuple as createKey(E), so lookups by keys find elements added
		// by value; key order in the Tuple must match.
		return map.get(createKey(key1, key2, key3));
	}

	/**
	 * @param key1 the 1st key, as given by the first-key supplier
	 * @param key2 the 2nd key, as given by the second-key supplier
	 * @param key3 the 3rd key, as given by the third-key supplier
	 * @return true iff an element matches the given keys
	 */
	public boolean contains(T1 key1, T2 key2, T3 key3)
	{
		return map.containsKey(createKey(key1, key2, key3));
	}
	
	/**
	 * @param key1 the 1st key, as given by the first-key supplier
	 * @param key2 the 2nd key, as given by the second-key supplier
	 * @param key3 the 3rd key, as given by the third-key supplier
	 * @return the removed element, or null if not found
	 */
	public E remove(T1 key1, T2 key2, T3 key3)
	{
		return map.remove(createKey(key1, key2, key3));
	}

	@Override
	protected Tuple createKey(E e)
	{
		// All three suppliers are called for every add, remove and contains; their keys must stay
		// stable while the element is stored.
		return createKey(key1Supplier.getKey(e), key2Supplier.getKey(e), key3Supplier.getKey(e));
	}
	
	private Tuple createKey(T1 key1, T2 key2, T3 key3)
	{
		return new Tuple(key1, key2, key3);
	}
}
