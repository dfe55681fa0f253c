/*
 * Body encodings a protocol can declare; ProtobufDecoder only decodes protobuf bodies.
 */
package com.lenovo.imsdk.pushclient.protocol;

public enum BodyType {
    protobuf, none
}
