/*
 * Node set indexed by the pair key1, key2. get, contains and remove wrap the two values in a Tuple
 * in that order, matching createKey, which reads both keys from a node. Both keys must match, so a
 * node with key1 1 and key2 "x" is not found by get(1, "y").
 */
package com.seldania.sanscreen.acquisition.schema2.collect;

import com.seldania.sanscreen.acquisition.collect.Tuple;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;
import com.seldania.sanscreen.acquisition.schema2.XmlNode;

public class NodeSet2<N extends XmlChildNode<P> & Keyable2<T1, T2>, P extends XmlNode, T1 extends Comparable<? super T1>, T2 extends Comparable<? super T2>>
        extends NodeSet<N, P>
{

    private static final long serialVersionUID = -5383398945389993572L;

    public NodeSet2(P parent)
    {
        super(parent);
    }

    public N get(T1 key1, T2 key2)
    {
        return map.get(createTuple(key1, key2));
    }

    public boolean contains(T1 key1, T2 key2)
    {
        return map.containsKey(createTuple(key1, key2));
    }

    public N remove(T1 key1, T2 key2)
    {
        return map.remove(createTuple(key1, key2));
    }

    @Override
    protected Tuple createKey(N node)
    {
        return createTuple(((Keyable1<T1>) node).getKey1(), ((Keyable2<T1, T2>) node).getKey2());
    }

    private Tuple createTuple(T1 key1, T2 key2)
    {
        return new Tuple(key1, key2);
    }
}
