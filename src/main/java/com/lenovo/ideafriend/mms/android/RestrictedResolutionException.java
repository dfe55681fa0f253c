/*
 * A final, unchecked exception that extends RuntimeException directly, so a catch of
 * ContentRestrictionException does not catch it.
 */
package com.lenovo.ideafriend.mms.android;

public final class RestrictedResolutionException extends RuntimeException {
    private static final long serialVersionUID = 126841281593584843L;

    public RestrictedResolutionException() {
        super();
    }
    
    public RestrictedResolutionException(String error) {
        super(error);
    }
}
