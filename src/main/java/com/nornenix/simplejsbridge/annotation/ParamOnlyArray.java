/*
 * Runtime-readable tag for parameters and fields with the same two members as Param: a key name
 * that defaults to empty and a needConvert flag that defaults to false.
 */
package com.nornenix.simplejsbridge.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.PARAMETER,ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ParamOnlyArray {
    String value() default "";


    boolean needConvert() default false;
}
