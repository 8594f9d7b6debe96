/*
 * Runtime-retained method tag holding a required name; IInvokeJS uses it to give each method a
 * JavaScript-side name such as "xxsyTitleLeftClick".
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
public @interface InvokeJSInterface {
    String value();
}
