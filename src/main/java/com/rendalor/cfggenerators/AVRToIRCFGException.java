package com.rendalor.cfggenerators;

/**
 * Thrown when an AVR program cannot be translated to the RENDALOR CFG representation.
 */
public class AVRToIRCFGException extends Exception{

	/**
	 * Carries no message or cause.
	 */
	public AVRToIRCFGException() {
	}

	/**
	 * @param message
	 */
	public AVRToIRCFGException(String message) {

		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public AVRToIRCFGException(String message, Throwable cause) {

		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public AVRToIRCFGException(Throwable cause) {

		super(cause);
	}

}
