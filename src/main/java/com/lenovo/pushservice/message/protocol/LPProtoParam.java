/*
 * Kept at runtime so annotated public fields can be found by reflection. Fields without it, such
 * as LPSendBindIm's pkg, stay out of the protobuf body.
 */
package com.lenovo.pushservice.message.protocol;

import com.google.protobuf.WireFormat.FieldType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 协议字段标注: protobuf字段号, 类型, 是否可重复
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LPProtoParam {
	int tag();
	FieldType fieldType();
	boolean repeated() default false;
}
