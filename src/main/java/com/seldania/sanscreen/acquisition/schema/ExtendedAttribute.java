package com.seldania.sanscreen.acquisition.schema;

import com.seldania.util.Capacity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation tells that a given field belongs to the extended attributes of a given XML node. 
 * 
 * Extended attributes follow the same rules as conventional attributes. The difference is that extended attributes are put
 * aside to avoid cluttering the main section of the XML document. Extended attributes are defined in the Java code as 
 * simple private or protected members of the XML node's class and they are tagged by the ExtendedAttribute annotation.
 * 
 * <pre>
 * <code>
 *    &#064;ExtendedAttribute
 *    private String fooAttribute;
 * </code
 * </pre>
 * 
 * How fields are represented in the XML side can be fine tuned:
 * <ul>
 *   <li>The attribute tag in the XML can be overridden using "name"</li>
 *   <li>A capacity attribute can be represented in different units (TB, GB, MB, KB, B) because specified unit will be used to initialize "capacity" attribute</li>
 *   <li>A capacity attribute can be represented with a bandwidth format specifier</li>
 * </ul>
 * 
 * @see ExtendedCapacityAsTimeSeries
 * @see ExtendedCounter
 * @see CapacityTimeSeries
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ExtendedAttribute {

    /**
     * The name of the attribute in the XML document
     */
    public String name() default "";
    
    /**
     * When field represents a capacity, this defines how the capacity value will be represented in XML document
     * (e.g. TB, GB, MB, KB, B). 
     */
    public Capacity.Unit unit() default Capacity.Unit.PB_1024;
    
    /**
     * Provides bandwidth format specifier as defined by java.util.Formatter to refine the textual representation of the 
     * value. 
     */
    public String formatSpecifier() default "";
}
