/*
 * A final, unchecked ContentRestrictionException subtype. It offers only a no-argument constructor
 * and a message constructor, with none that wraps a cause.
 */
package com.lenovo.ideafriend.mms.android;

public final class UnsupportContentTypeException extends ContentRestrictionException {
    private static final long serialVersionUID = 2684128059358484321L;

    public UnsupportContentTypeException() {
        super();
    }
    
    public UnsupportContentTypeException(String error) {
        super(error);
    }
}
