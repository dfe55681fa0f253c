/*
 * An unchecked ContentRestrictionException subtype for message size. Being final, it is caught
 * either by its own type or by its parent.
 */
package com.lenovo.ideafriend.mms.android;

public final class ExceedMessageSizeException extends ContentRestrictionException {
    private static final long serialVersionUID = 6647713416796190850L;

    public ExceedMessageSizeException() {
        super();
    }
    
    public ExceedMessageSizeException(String error) {
        super(error);
    }
}
