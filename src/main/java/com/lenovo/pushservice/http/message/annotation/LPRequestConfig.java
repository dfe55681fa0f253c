/*
 * Read at runtime by LPHttpManager.request; a request class without it is logged and never sent.
 * The URL's host part is replaced by PushConfig.serverUrl when that is set, keeping the path.
 */
package com.lenovo.pushservice.http.message.annotation;

import com.lenovo.pushservice.http.message.LPHttpEventEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求地址, 响应解密与请求签名方式, 以及成功和失败时回调的事件
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface LPRequestConfig {
	String url();
	LPEncrypt replyEncrypt() default LPEncrypt.NONE;
	LPEncrypt sign() default LPEncrypt.NONE;
	LPHttpEventEnum okEvent();
	LPHttpEventEnum failEvent();
}
