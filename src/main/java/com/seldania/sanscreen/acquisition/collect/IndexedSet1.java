package com.seldania.sanscreen.acquisition.collect;

import java.util.Objects;

/**
 * An indexed set that permits retrieval of elements using a single {@code KeySupplier}.
 * 
 * @param <E>  the element type
 * @param <T1> the type of the first key 
 */
public class IndexedSet1<E, T1 extends Comparable<? super T1>> extends IndexedSet<E>
{
	/**
	 * Each element is indexed by a single key; adding another element with an equal key replaces
	 * it.
	 */
	private final KeySupplier<E, T1> key1Supplier;
	
	/**
	 * Constructor.
	 * 
	 * @param key1Supplier the first-key supplier
	 * @throws NullPointerException if key1Supplier is null
	 */
	public IndexedSet1(KeySupplier<E, T1> key1Supplier)
	{
		this.key1Supplier = Objects.requireNonNull(key1Supplier);		
	}

	/**
	 * @param key1 the 1st key, as given by the first-key supplier
	 * @return the matching element, or null if not found
	 */
	public E get(T1 key1)
	{
		// Builds the same Tuple shape as createKey(E), so lookups by key find elements added by
		// value.
		return map.get(createKey(key1));
	}

	/**
	 * @param key1 the 1st key, as given by the first-key supplier
	 * @return true iff an element matches the given key
	 */
	public boolean contains(T1 key1)
	{
		return map.containsKey(createKey(key1));
	}
	
	/**
	 * @param key1 the 1st key, as given by the first-key supplier
	 * @return the removed element, or null if not found
	 */
	public E remove(T1 key1)
	{
		return map.remove(createKey(key1));
	}

	@Override
	protected Tuple createKey(E e)
	{
		// The supplier's key must stay stable while the element is stored.
		return createKey(key1Supplier.getKey(e));
	}
	
	private Tuple createKey(T1 key1)
	{
		return new Tuple(key1);
	}
}
