package com.seldania.sanscreen.acquisition.collect;

/**
 * A {@code KeySupplier} is able to compute a unique key for an element.
 * 
 * @param <E> the element type
 * @param <T> the key type
 */
@FunctionalInterface
public interface KeySupplier<E, T extends Comparable<? super T>>
{
	/**
	 * Returns the key from the given element.
	 * 
	 * @param e the element
	 * @return the key
	 */
	T getKey(E e);
}
