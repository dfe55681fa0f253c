/*
 * A final, unchecked ContentRestrictionException subtype, so catching the parent type also catches
 * it.
 */
package com.lenovo.ideafriend.mms.android;

public final class ResolutionException extends ContentRestrictionException {
    private static final long serialVersionUID = 5509925632215500520L;

    public ResolutionException() {
        super();
    }
    
    public ResolutionException(String error) {
        super(error);
    }
}
