/*
 * Holds one FC path's elements as an ordered, untyped list. The copy constructor copies only the
 * list, so both lists share the same element objects.
 */
package com.seldania.sanscreen.server.logical.algorithm;

import java.util.ArrayList;

/**
 * The elements of one FC path, in order from its source end to its target end.
 */
public class FcPathElementList extends ArrayList<Object> {

    private static final long serialVersionUID = 1L;

    public FcPathElementList() {
    }

    public FcPathElementList(FcPathElementList other) {
        super(other);
    }
}
