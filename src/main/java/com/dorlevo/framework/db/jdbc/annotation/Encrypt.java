/*
 * Marker annotation with no members, kept at runtime and documented, so fields it tags can be
 * found by reflection.
 */
package com.dorlevo.framework.db.jdbc.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Encrypt {

}
