/*
 * Node set indexed by a single key. get, contains and remove wrap key1 in a one-element Tuple
 * using the same helper that createKey applies to a node, so lookups find stored nodes only while
 * both paths build keys the same way. computeIfAbsent builds and adds a node only when none is
 * stored under the key.
 */
package com.seldania.sanscreen.acquisition.schema2.collect;

import com.seldania.sanscreen.acquisition.collect.Tuple;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;
import com.seldania.sanscreen.acquisition.schema2.XmlNode;

import java.util.Objects;
import java.util.function.Function;

public class NodeSet1<N extends XmlChildNode<P> & Keyable1<T1>, P extends XmlNode, T1 extends Comparable<? super T1>>
        extends NodeSet<N, P>
{

    private static final long serialVersionUID = 7040339174997866371L;

    public NodeSet1(P parent)
    {
        super(parent);
    }

    public N get(T1 key1)
    {
        return map.get(createTuple(key1));
    }

    public N computeIfAbsent(T1 key1, Function<? super T1, ? extends N> mappingFunction)
    {
        Objects.requireNonNull(mappingFunction);
        N node;
        if ((node = get(key1)) == null)
        {
            N newNode;
            // If the function returns null, nothing is added and null is returned. A returned node
            // goes through add, so a node with the wrong parent throws IllegalArgumentException.
            if ((newNode = mappingFunction.apply(key1)) != null)
            {
                add(newNode);
                return newNode;
            }
        }

        return node;
    }

    public boolean contains(T1 key1)
    {
        return map.containsKey(createTuple(key1));
    }

    public N remove(T1 key1)
    {
        return map.remove(createTuple(key1));
    }

    @Override
    protected Tuple createKey(N node)
    {
        return createTuple(((Keyable1<T1>) node).getKey1());
    }

    private Tuple createTuple(T1 key1)
    {
        return new Tuple(key1);
    }
}
