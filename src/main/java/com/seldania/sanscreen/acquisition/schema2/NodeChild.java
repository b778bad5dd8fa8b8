/*
 * Marks a field holding child nodes, node sets or value collections; the names set the wrapper
 * element and the per-value attribute.
 */
package com.seldania.sanscreen.acquisition.schema2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NodeChild
{
    String elementName() default "";

    String attributeName() default "";
}
