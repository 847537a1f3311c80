/*
 * Runtime field annotation with a string value, empty by default, and a persistence flag that
 * stays true unless set false.
 */
package com.dorlevo.framework.db.jdbc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TableField {
	
	String value() default "";
	
	boolean persistence() default true;

}
