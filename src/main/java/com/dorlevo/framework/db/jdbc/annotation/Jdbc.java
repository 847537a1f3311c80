/*
 * Runtime type annotation carrying one string value, empty unless given, readable through
 * reflection.
 */
package com.dorlevo.framework.db.jdbc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Jdbc {

	String value() default "";

}
