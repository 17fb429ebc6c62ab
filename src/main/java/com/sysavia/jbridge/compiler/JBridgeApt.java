/*
 * Marks a class to be registered under the given cmd name; CLASS retention keeps it invisible to
 * runtime reflection.
 */
package com.sysavia.jbridge.compiler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该注解用于标注 实现了 IJBridgeCmd 接口的 类.
 */

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface JBridgeApt {

    String cmd();

}
