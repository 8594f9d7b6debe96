/*
 * Runtime-readable tag for parameters and fields: value gives a key name, default empty, and
 * needConvert, default false, is set on object-typed inputs such as Person, WXMinPro and HeadMenu.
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
public @interface Param {
    String value() default "";


    boolean needConvert() default false;
}
