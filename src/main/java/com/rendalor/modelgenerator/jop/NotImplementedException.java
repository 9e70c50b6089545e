package com.rendalor.modelgenerator.jop;

/**
 * Thrown if required functionality is not implemented
 */
public class NotImplementedException extends Exception {

	/**
	 * Holds the text returned by getMessage; the superclass message is not set.
	 */
	String message;
	private static final long serialVersionUID = 1L;

	public NotImplementedException(String message){
		this.message=message;
	}
	
	@Override
	public String getMessage() {
		return message;
	}
}
