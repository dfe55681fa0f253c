package com.lenovo.imsdk.pushclient.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description 关于协议类型定义对应
 * <br>  string -> JavaType.STRING
 * <br>  int32 -> JavaType.INT 
 * <br>   double -> JavaType.DOUBLE
 * <br>   float -> JavaType.FLOAT
 * <br>   int64 -> JavaType.LONG 
 * <br>   bool -> JavaType.BOOL
 * <br>   bytes -> JavaType.BYTES
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ProtoParam {
    /**
     * One of the JavaType constants; values outside them are treated as STRING.
     */
    int fieldType();
    /**
     * Must be unique within a class, since configs and value maps are keyed by tag and a duplicate
     * overwrites the earlier field.
     */
    int tag();
    boolean repeated() default false; 
}
