package com.lenovo.RPSFeedback.sdk.api;

/**
 * <h2>The class <i>RPSFeedbackException</i></h2>
 * <p>
 * Messages of the exceptions thrown by <i>RPSFeedback</i>.
 * <P>
 * Exception List: <BR>
 * 1. InvalidParameters <BR>
 * 2. FileNotFound <BR>
 * 3. FileTooLarger <BR>
 * 
 */
public final class RPSFeedbackException{
	
	/**
	 *Wrong parameters.
	 */
    public final static String InvalidParameters = "InvalidParameters";
    
    /**
	 *Attachment file not found.
	 */
    public final static String FileNotFound = "AttachFileNotFound";
    
    /**
	 *Attachment File Too Large. We only support file of less than 30M.
	 */
    public final static String FileTooLarger = "AttachFileTooLarger";

}
