/*
 * Marks fields with settings readable at run time: a DbPrimaryKey value defaulting to NO, a type
 * string, a defauleValue string, a notNull flag and a version defaulting to -1.
 */
package com.lenovo.ormdb.annotation;

import com.lenovo.ormdb.DbPrimaryKey;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface DbField {
	DbPrimaryKey primaryKey() default DbPrimaryKey.NO;
	
    String type() default "";
    String defauleValue() default "";
    boolean notNull() default false;
    int version() default -1;
}
