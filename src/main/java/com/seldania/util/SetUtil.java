/*
 * Helpers that build a set from varargs and test whether two sets share an element.
 */
package com.seldania.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SetUtil
{
    /**
     * Duplicate arguments collapse into one entry, and with no arguments the result is an empty,
     * mutable HashSet.
     */
    public static <T> Set<T> setOf( T... t )
    {
        return new HashSet<T>( Arrays.asList(t) );
    }

    public static boolean intersects( Set set1, Set set2 )
    {
        if ( set1 == null || set2 == null )
            return false;

        // Probing the larger set from the smaller one limits the loop to the smaller size; for
        // sizes 3 and 1000 that is at most 3 contains calls. A null set counts as having no
        // overlap.
        Set smallerSet = set1.size() < set2.size() ? set1 : set2;
        Set otherSet = smallerSet == set1 ? set2 : set1;
        for ( Object o : smallerSet )
        {
            //noinspection SuspiciousMethodCalls
            if ( otherSet.contains( o ) )
                return true;
        }
        return false;
    }

}
