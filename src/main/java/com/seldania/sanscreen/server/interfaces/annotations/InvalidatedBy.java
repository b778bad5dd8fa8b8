package com.seldania.sanscreen.server.interfaces.annotations;

import com.seldania.sanscreen.server.interfaces.data.update.UpdateType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A attribute update will determine the life time of the cached value based on the specified event custom annotation
 * Annotation specifies listed data update types may cause the value to become stale
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InvalidatedBy {
    UpdateType[] value();
}
