/*
 * An unchecked exception for content restrictions. ExceedMessageSizeException, ResolutionException
 * and UnsupportContentTypeException extend it, so catching this type handles all three.
 */
package com.lenovo.ideafriend.mms.android;

public class ContentRestrictionException extends RuntimeException {
    private static final long serialVersionUID = 516136015813043499L;

    public ContentRestrictionException() {
        super();
    }
    
    public ContentRestrictionException(String error) {
        super(error);
    }
    
    /**
     * Keeps e as the cause, so its stack trace is reported together with this exception.
     */
    public ContentRestrictionException(Exception e) {
        super(e);
    }
}
