/*
 * Marks a request class with its URL, description, and success and failure events. RUNTIME
 * retention lets reflection read these values, and since no element has a default, every use must
 * set all four.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestConfig {
	public String url();
	public String description();
	public HttpEventEnum okEvent();
	public HttpEventEnum failEvent();
}
