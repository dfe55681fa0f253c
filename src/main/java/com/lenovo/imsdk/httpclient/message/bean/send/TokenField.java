package com.lenovo.imsdk.httpclient.message.bean.send;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * token标识
 * @Package com.lenovo.imsdk.httpclient.message.bean.send
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface TokenField {
	
}
