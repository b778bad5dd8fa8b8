/*
 * Marks a field to be written as an XML attribute; name overrides the derived attribute name, and
 * unit sets the unit Capacity values are written in.
 */
package com.seldania.sanscreen.acquisition.schema2;

import com.seldania.util.Capacity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NodeAttribute
{

    String name() default ""; 
    Capacity.Unit unit() default Capacity.Unit.BYTE;
    
}
