/*
 * Unchecked exception that carries an int result code and an error message, both set once in the
 * constructor; the message is read through getErrorMsg.
 */
package com.lenovo.ideafriend.entities.CombineContact.util;

public class ValidateErrorException extends RuntimeException {
	
	private static final long serialVersionUID = -1816073676349552292L;
	
	private int result;
	
	private String errorMsg;

	public ValidateErrorException(int pResult, String pErrorMsg){
		this.result = pResult;
		this.errorMsg = pErrorMsg;
	}
	
	public int getResult(){
		return result;
	}
	
	public String getErrorMsg(){
		return this.errorMsg;
	}
	

}
