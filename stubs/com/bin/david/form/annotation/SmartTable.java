package com.bin.david.form.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for SmartTable's @SmartTable annotation (the library is not served by any registry
 * reachable here): marks a row class with its table name and whether a count row is wanted. The
 * project builds its tables from Column and TableData, so nothing reads it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SmartTable {
    String name() default "";

    boolean count() default false;
}
