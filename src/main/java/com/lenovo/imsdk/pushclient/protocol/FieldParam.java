/*
 * Immutable holder for one protobuf field: its value, tag, wire type, repeated flag and name, all
 * fixed at construction and exposed through getters.
 */
package com.lenovo.imsdk.pushclient.protocol;

import com.google.protobuf.WireFormat;

public class FieldParam {

    private Object value;
    private int tag;
    private WireFormat.FieldType type;
    private boolean repeated = false;
    private String name;

    public FieldParam(Object value, int tag, WireFormat.FieldType type, boolean repeated,
            String name) {
        super();
        this.value = value;
        this.tag = tag;
        this.type = type;
        this.repeated = repeated;
        this.name = name;
    }

    /**
     * Takes a JavaType code instead of a wire type and converts it through JavaType.getFieldType.
     * For example, code 2 yields INT64 and an unknown code yields STRING.
     */
    public FieldParam(Object value, int tag, int fieldType, boolean repeated,
            String name) {
        this(value, tag, JavaType.getFieldType(fieldType), repeated, name);
    }

    public Object getValue() {
        return value;
    }

    public int getTag() {
        return tag;
    }

    public WireFormat.FieldType getType() {
        return type;
    }

    public boolean isRepeated() {
        return repeated;
    }

    public String getName() {
        return name;
    }

}
