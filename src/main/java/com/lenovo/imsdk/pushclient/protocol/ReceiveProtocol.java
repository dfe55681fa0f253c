/*
 * Class-level marker for incoming beans giving a hex id string, a description and the body
 * encoding, read reflectively by ProtocolConfig.
 */
package com.lenovo.imsdk.pushclient.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface ReceiveProtocol {
    String id();

    String description();

    BodyType body();
}
