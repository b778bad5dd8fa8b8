/*
 * Single-key node set that wraps map access in a lock on the set instance. Key Tuples are built
 * outside the lock, and get, contains, remove and computeIfAbsent then touch the map inside
 * synchronized(this). computeIfAbsent holds the lock across its lookup, the mapping call and add.
 */
package com.seldania.sanscreen.acquisition.schema2.collect;

import com.seldania.sanscreen.acquisition.collect.Tuple;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;
import com.seldania.sanscreen.acquisition.schema2.XmlNode;

import java.util.Objects;
import java.util.function.Function;

@Deprecated
public class ThreadSafeNodeSet1<N extends XmlChildNode<P> & Keyable1<T1>, P extends XmlNode, T1 extends Comparable<? super T1>>
        extends NodeSet1<N, P, T1>
{

    public ThreadSafeNodeSet1(P parent)
    {
        super(parent);
    }

    @Override
    public N get(T1 key1)
    {
        final Tuple tuple = createTuple(key1);
        synchronized (this)
        {
            return map.get(tuple);
        }
    }

    @Override
    public N computeIfAbsent(T1 key1, Function<? super T1, ? extends N> mappingFunction)
    {
        Objects.requireNonNull(mappingFunction);
        // The lock is held while mappingFunction runs, so other locked calls on this set wait for
        // it; the nested get re-enters the same monitor, which Java allows.
        synchronized (this)
        {
            N node;
            if ((node = get(key1)) == null)
            {
                N newNode;
                if ((newNode = mappingFunction.apply(key1)) != null)
                {
                    add(newNode);
                    return newNode;
                }
            }

            return node;
        }
    }

    @Override
    public boolean contains(T1 key1)
    {
        final Tuple tuple = createTuple(key1);
        synchronized (this)
        {
            return map.containsKey(tuple);
        }
    }

    @Override
    public N remove(T1 key1)
    {
        final Tuple tuple = createTuple(key1);
        synchronized (this)
        {
            return map.remove(tuple);
        }
    }

    @Override
    protected Tuple createKey(N node)
    {
        return createTuple(((Keyable1<T1>) node).getKey1());
    }

    /**
     * Being private, this shadows the parent's helper rather than overriding it; both build a
     * one-element Tuple.
     */
    private Tuple createTuple(T1 key1)
    {
        return new Tuple(key1);
    }
}
