package com.seldania.sanscreen.acquisition.schema2.collect;

/**
 * Specifies an XMLnode that is able to provide a primary key 2.
 *
 */
public interface Keyable2<T1 extends Comparable<? super T1>, T2 extends Comparable<? super T2>> extends Keyable1<T1>
{
    /**
     * Returns the primary key 2 value of this node
     * @return T2
     */
    T2 getKey2();
}
