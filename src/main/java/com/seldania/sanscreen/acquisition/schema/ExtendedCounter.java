package com.seldania.sanscreen.acquisition.schema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation tells that a given field belongs to the extended attributes of a given XML node and it represents an integer value.
 * 
 * Extended attributes follow the same rules as conventional attributes. The difference is that extended attributes are put
 * aside to avoid cluttering the main section of the XML document. Extended attributes are defined in the Java code as 
 * simple private or protected members of the XML node's class and they are tagged by the annotations.
 * 
 * <pre>
 * <code>
 *    &#064;ExtendedCounter
 *    private int foo;
 * </code
 * </pre>
 * 
 * @see ExtendedAttribute
 * @see ExtendedCapacityAsTimeSeries
 * @see CapacityTimeSeries
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ExtendedCounter {

}
