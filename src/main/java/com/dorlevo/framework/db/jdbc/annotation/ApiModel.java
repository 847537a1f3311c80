/*
 * Runtime field annotation giving a field's type name (String by default), whether it is required,
 * an example and a description.
 */
package com.dorlevo.framework.db.jdbc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiModel {
	
	String type() default "String";
	
	boolean require() default false;
	
	String example() default "";
	
	String description() default "";
	
}
