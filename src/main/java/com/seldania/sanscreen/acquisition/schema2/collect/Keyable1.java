package com.seldania.sanscreen.acquisition.schema2.collect;

/**
 * Specifies an XMLnode that is able to provide a primary key 1.
 *
 */
public interface Keyable1<T1 extends Comparable<? super T1>>
{
    /**
     * Returns the primary key 1 value of this node
     * @return T1
     */
    T1 getKey1();
}
