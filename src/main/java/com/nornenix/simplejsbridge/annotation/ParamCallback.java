/*
 * Runtime-readable parameter marker with no members; in JavaInterfaces4JS and IInvokeJS it tags
 * the last argument, which is the reply interface.
 */
package com.nornenix.simplejsbridge.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ParamCallback {

}
