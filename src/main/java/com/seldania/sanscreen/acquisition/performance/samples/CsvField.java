package com.seldania.sanscreen.acquisition.performance.samples;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specify how elements in the sample are written to the csv file. The <code>headerName</code> is the name of the column
 * in the csv file. If it is not specified, the field name is used.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(java.lang.annotation.ElementType.FIELD)
public @interface CsvField {
  /**
   * The empty default means "use the Java field name"; LiteSampleSet tests for emptiness.
   */
  String headerName() default "";
}
