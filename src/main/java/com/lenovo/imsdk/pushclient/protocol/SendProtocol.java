/*
 * Class-level marker for outgoing beans; ProtocolConfig and ProtobufEncoder read its hex id string
 * and body type at runtime.
 */
package com.lenovo.imsdk.pushclient.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface SendProtocol {
    String id();

    String description();

    BodyType body();
}
