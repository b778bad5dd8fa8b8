/*
 * Node set indexed by three keys. get, contains and remove wrap key1, key2 and key3, in that
 * order, in one Tuple, the same shape that createKey builds from a node's getKey1, getKey2 and
 * getKey3. All three must match for a hit.
 */
package com.seldania.sanscreen.acquisition.schema2.collect;

import com.seldania.sanscreen.acquisition.collect.Tuple;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;
import com.seldania.sanscreen.acquisition.schema2.XmlNode;

public class NodeSet3<N extends XmlChildNode<P> & Keyable3<T1, T2, T3>, P extends XmlNode, T1 extends Comparable<? super T1>, T2 extends Comparable<? super T2>, T3 extends Comparable<? super T3>>
        extends NodeSet<N, P>
{

    public NodeSet3(P parent)
    {
        super(parent);
    }

    public N get(T1 key1, T2 key2, T3 key3)
    {
        return map.get(createTuple(key1, key2, key3));
    }

    public boolean contains(T1 key1, T2 key2, T3 key3)
    {
        return map.containsKey(createTuple(key1, key2, key3));
    }

    public N remove(T1 key1, T2 key2, T3 key3)
    {
        return map.remove(createTuple(key1, key2, key3));
    }

    @Override
    protected Tuple createKey(N node)
    {
        // The casts only select the key getter from each interface; N already implements Keyable3,
        // so they cannot fail.
        return createTuple(((Keyable1<T1>) node).getKey1(), ((Keyable2<T1, T2>) node).getKey2(),
                ((Keyable3<T1, T2, T3>) node).getKey3());
    }

    private Tuple createTuple(T1 key1, T2 key2, T3 key3)
    {
        return new Tuple(key1, key2, key3);
    }
}
