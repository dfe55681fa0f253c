/*
 * Marks classes with settings readable at run time: a createVersion that defaults to 1 and a name
 * string.
 */
package com.lenovo.ormdb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface DbTable {

	public int createVersion() default 0x1;
	
	
	public String name() default "";
 
}
