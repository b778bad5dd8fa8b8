/*
 * Keeps a NodeSet1 of child nodes keyed by one comparable value and guards every access to the
 * inherited map with the set's own monitor. Each key tuple is built before the lock is taken, so
 * only the map access runs under it. computeIfAbsent holds the lock across the lookup, the mapping
 * function and the add, so two threads cannot both create a node for the same key.
 */
package com.seldania.sanscreen.acquisition.schema2.collect;

import com.seldania.sanscreen.acquisition.collect.Tuple;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;
import com.seldania.sanscreen.acquisition.schema2.XmlNode;

import java.util.Objects;
import java.util.function.Function;

public class ThreadSafeNodeSet1<N extends XmlChildNode<P> & Keyable1<T1>, P extends XmlNode, T1 extends Comparable<? super T1>>
		extends NodeSet1<N, P, T1> {

	public ThreadSafeNodeSet1(P parent) {
		super(parent);
	}

	@Override
	public N get(T1 value1) {
		Tuple tuple = createTuple(value1);
		synchronized (this) {
			return map.get(tuple);
		}
	}

	@Override
	public N computeIfAbsent(T1 value1, Function<? super T1, ? extends N> mappingFunction) {
		Objects.requireNonNull(mappingFunction);
		synchronized (this) {
			N node;
			// The nested get takes the same monitor again, which Java allows because intrinsic
			// locks are reentrant.
			if ((node = get(value1)) == null) {
				N newValue;
				// A null result from the mapping function adds nothing, and the null found by get
				// is returned.
				if ((newValue = mappingFunction.apply(value1)) != null) {
					add(newValue);
					return newValue;
				}
			}
			return node;
		}
	}

	@Override
	public boolean contains(T1 value1) {
		Tuple tuple = createTuple(value1);
		synchronized (this) {
			return map.containsKey(tuple);
		}
	}

	@Override
	public N remove(T1 value) {
		Tuple tuple = createTuple(value);
		synchronized (this) {
			return map.remove(tuple);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Tuple createKey(N child) {
		// The key is built from getKey1, so a node that was added is found by get or contains when
		// they are given the same value.
		return createTuple(((Keyable1<T1>) child).getKey1());
	}

	private Tuple createTuple(T1 value1) {
		return new Tuple(value1);
	}
}
