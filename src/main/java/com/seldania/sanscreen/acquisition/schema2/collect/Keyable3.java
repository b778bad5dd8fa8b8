package com.seldania.sanscreen.acquisition.schema2.collect;

/**
 * Specifies an XMLnode that is able to provide a primary key 3.
 *
 */
public interface Keyable3<T1 extends Comparable<? super T1>, T2 extends Comparable<? super T2>, T3 extends Comparable<? super T3>> extends Keyable2<T1, T2>
{
    /**
     * Returns the primary key 3 value of this node
     * @return T3
     */
    T3 getKey3();
}
