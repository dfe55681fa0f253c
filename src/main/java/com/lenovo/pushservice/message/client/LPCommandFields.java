/*
 * A field annotation kept at run time that attaches a text description and a data class to a
 * command constant, so reflection can read both.
 */
package com.lenovo.pushservice.message.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指令对应的类（发送和接收对应不同的类）
 *
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD } )
public @interface LPCommandFields {
	String describe();  

	Class<?> infoClass();
}
