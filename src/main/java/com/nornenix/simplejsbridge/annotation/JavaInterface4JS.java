/*
 * Runtime-retained method tag holding the name JavaScript calls; the name need not match the Java
 * method, as "test4" labels a method named test3.
 */
package com.nornenix.simplejsbridge.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface JavaInterface4JS {
    String value();
}
