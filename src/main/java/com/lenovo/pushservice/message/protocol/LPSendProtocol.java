/*
 * Runtime-readable type annotation that declares a client-to-server protocol by id string, body
 * type and optional description; it has no event number.
 */
package com.lenovo.pushservice.message.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * client发送协议
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface LPSendProtocol {

	String id();

	LPBodyType body();

	String describe() default "";

}
