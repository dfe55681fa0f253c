/*
 * LPHttpManager acts on DES only for replies and on MD5 only for signing.
 */
package com.lenovo.pushservice.http.message.annotation;

/**
 * 请求签名或响应加密的方式
 */
public enum LPEncrypt {
	NONE, DES, MD5
}
