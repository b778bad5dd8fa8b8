package com.seldania.sanscreen.server.interfaces.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation specifies supported object type as the only valid target
 * of the annotated method.
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SupportedTypes {
    /**
     * Runtime-retained and read by reflection. An empty array lists no supported types.
     */
    Class<?>[] value();
}
