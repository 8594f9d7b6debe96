/*
 * Runtime-readable parameter tag whose required value names the argument; the callback interfaces
 * in JavaInterfaces4JS use it to name their leading int and String arguments "status" and "msg".
 */
package com.nornenix.simplejsbridge.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 参数是javaCallback4JS的status，msg。用于传状态，消息给js，必传（用于js判断是否成功）
 */

@Documented
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ParamResponseStatus {
    String value();

}
