/*
 * Runtime type annotation carrying a name, a jdbc string and a pre string, each empty when not
 * given.
 */
package com.dorlevo.framework.db.jdbc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)  
@Retention(RetentionPolicy.RUNTIME)  
public @interface Table {
	
	String name() default "";
	
	String jdbc() default "";
	
	String pre() default "";
	
}
