/*
 * Key type that is Comparable with values of type O and declares nothing else.
 */
package com.seldania.sanscreen.acquisition.schema;

public interface Key<O> extends Comparable<O> {
}
