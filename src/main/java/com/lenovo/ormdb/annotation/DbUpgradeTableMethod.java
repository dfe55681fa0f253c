/*
 * Marks methods with a version number readable at run time; it has no default, so every use must
 * give one.
 */
package com.lenovo.ormdb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface DbUpgradeTableMethod {
	
	 int version(); 
}
