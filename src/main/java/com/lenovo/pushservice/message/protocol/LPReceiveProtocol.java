/*
 * Runtime-readable type annotation that declares a server-to-client protocol by its id string,
 * body type, event number and optional description.
 */
package com.lenovo.pushservice.message.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 服务器下发协议
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface LPReceiveProtocol {

	String id();

	LPBodyType body();

	int event();

	String describe() default "";

}
