package com.seldania.sanscreen.acquisition.integration.schema.fixed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used on subclasses of {@link FixedIntegrationEntry} to indicate
 * that a field of the entry should be interpreted as an identifier which uniquely
 * identifies the entry in the set of integrated entries.
 *
 * @see IntegrationAttribute
 * @see IntegrationDataPoint
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IntegrationIdentifier {
    /**
    * Name to use instead of the field name; when empty, the field name is used.
    */
    String name() default "";
}
